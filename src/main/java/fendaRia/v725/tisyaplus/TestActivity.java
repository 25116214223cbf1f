/*
 * Displays the TestText string extra from its launching intent in a single text view.
 */
package fendaRia.v725.tisyaplus;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {

    private TextView tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);
        tv= findViewById(R.id.test);
        // getExtras returns null when the intent carries no extras, so callers must supply them.
        String msg = getIntent().getExtras().getString("TestText");
        tv.setText(msg);
    }

}
