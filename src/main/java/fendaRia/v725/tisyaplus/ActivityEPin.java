/*
 * A screen that collects a mobile number and a card PIN, checks them locally, and posts them to
 * the /ePinReq endpoint together with the service id from the launching intent. onCreate reads the
 * intent extras, titles the toolbar, prepares a modal progress dialog and wires the submit button.
 * submitEPin validates the input, shows the dialog and sends the request. Both response callbacks
 * close the dialog first; a success code of 1 shows the server's message and closes the screen,
 * and any other code goes to AppConfig.handleHttpError.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.recharge.ApiClient;
import app.recharge.AppConfig;

/**
 * Pre-login e-card screen opened from the login screen's eCard tab with strServiceId and
 * strServiceName: the mobile number and the e-card PIN are sent, and the server makes a request
 * that "Check status" (/checkEreq) then finds by that PIN or number.
 */
public class ActivityEPin extends AppCompatActivity {

    private TextInputLayout numberLayout, pinLayout;
    private EditText numberInput, pinInput;
    private ProgressDialog progressDialog;
    /**
     * Read once in onCreate and sent as KEY_SERVICE on every submit.
     */
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epin);
        // Constructed only for its side effect and then discarded; it runs before submitEPin calls
        // DeviceHelper.isNetworkAvailable.
        new DeviceHelper(getApplicationContext());

        serviceId = getIntent().getStringExtra("strServiceId");
        String serviceName = getIntent().getStringExtra("strServiceName");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(serviceName);
        setSupportActionBar(toolbar);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the dialog stays up until a response callback dismisses it, and it
        // covers the submit button while a request is open.
        progressDialog.setCancelable(false);

        numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
        pinLayout = (TextInputLayout) findViewById(R.id.input_layout_epin);
        numberInput = (EditText) findViewById(R.id.input_number);
        pinInput = (EditText) findViewById(R.id.input_epin);
        Button submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEPin();
            }
        });
    }

    private void submitEPin() {
        String number = numberInput.getText().toString().trim();
        String pin = pinInput.getText().toString().trim();
        // Input is trimmed first, so surrounding spaces do not count: " 12345678 " leaves 8
        // characters and is rejected, while 9 or more pass. The checks return on the first
        // failure, so the PIN is only checked once the number passes.
        if (number.length() < 9) {
            numberLayout.setError("Enter valid mobile number");
            return;
        }
        // Clears an error left from an earlier attempt once the number is acceptable.
        numberLayout.setErrorEnabled(false);
        if (pin.isEmpty()) {
            pinLayout.setError("Enter card PIN");
            return;
        }
        pinLayout.setErrorEnabled(false);
        // Checked after the field checks and before the dialog is shown, so an offline tap never
        // leaves the dialog open.
        if (!DeviceHelper.isNetworkAvailable()) {
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        params.put("KEY_NUMBER", number);
        params.put("KEY_PIN", pin);
        ApiClient.getInstance(this).postRequest(AppConfig.getServerUrl() + "/ePinReq", params, response -> {
            // Dismissed before parsing, so a malformed body, whose exception is caught below,
            // cannot leave the screen blocked.
            progressDialog.dismiss();
            try {
                // Plain JSON, like /ePin and /checkEreq; the message comes under "error".
                JSONObject obj = new JSONObject(response);
                int success = obj.getInt("success");
                if (success == 1) {
                    // Inside the lambda, this is the activity, so the toast uses its context;
                    // finish then closes this screen.
                    Toast.makeText(this, obj.getString("error"), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    AppConfig.handleHttpError(success, obj.getString("error"));
                }
            } catch (Exception ignored) {
            }
        }, error -> {
            // A transport failure only shows the error text; the screen stays open so the user can
            // retry.
            progressDialog.dismiss();
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }
}
