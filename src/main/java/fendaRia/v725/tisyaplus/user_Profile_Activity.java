/*
 * Shows the logged-in user's profile without any network request. onCreate sets up the Profile and
 * Reports tabs and the branded toolbar, whose lock icon and home button work as on the other
 * screens. It then fills five text views from values stored in "MyPref" and attaches the history
 * menu and service list using the session token.
 */
package fendaRia.v725.tisyaplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

/**
 * Shows the logged-in user's own profile as the login stored it in the preferences.
 */
public class user_Profile_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        new DeviceHelper(getApplicationContext());

        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec profileTab = tabHost.newTabSpec("Profile");
        profileTab.setContent(R.id.tab1);
        profileTab.setIndicator("Profile");
        tabHost.addTab(profileTab);

        TabHost.TabSpec reportTab = tabHost.newTabSpec("Reports");
        reportTab.setContent(R.id.tab2);
        reportTab.setIndicator("Reports");
        tabHost.addTab(reportTab);

        // Every profile value below is read from these preferences, and a missing key shows as an
        // empty field rather than null.
        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(prefs.getString("KEY_brand", null));
        setSupportActionBar(toolbar);
        ImageView secureIcon = toolbar.findViewById(R.id.image_view_secure);
        // Only a lock flag of 1 shows the secure icon; any other value, or no value, shows the
        // no-security icon.
        if (prefs.getInt("KEY_lock", 0) == 1) {
            secureIcon.setImageResource(R.drawable.secure);
        } else {
            secureIcon.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the task and starts ActivitySecond afresh, so Back cannot return to this
                // screen.
                Intent intent = new Intent(user_Profile_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.tv_user_name)).setText(prefs.getString("KEY_userName", ""));
        ((TextView) findViewById(R.id.tv_full_name)).setText(prefs.getString("KEY_fullName", ""));
        ((TextView) findViewById(R.id.tv_mobile)).setText(prefs.getString("KEY_mobile", ""));
        ((TextView) findViewById(R.id.tv_email)).setText(prefs.getString("KEY_email", ""));
        ((TextView) findViewById(R.id.tv_balance)).setText(prefs.getString("KEY_balance", ""));

        // Both helpers receive this activity and the current token, after the profile fields have
        // been filled.
        new HistoryMenu(this, AppConfig.getToken());
        new ServiceListView(this, AppConfig.getToken());
    }
}
