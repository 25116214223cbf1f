/*
 * Lets the user change their PIN in a form with current, new and confirm fields. onCreate sets up
 * tabs, the toolbar and the fields, attaches a PinTextWatcher to each field, and, if the network
 * is up, calls loadPinLength. handleOptionsResponse stores the server's minimum length in
 * pinLength, which validateNewPin checks against. changePin runs the three validators in order,
 * copies the field texts, and calls submitPinChange to encrypt and post them.
 * handleChangePinResponse shows the server message on success and restarts the app at
 * ActivityFake. Until the length reply arrives, pinLength is 0 and any non-empty new PIN passes
 * the length check.
 */
package fendaRia.v725.tisyaplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

public class user_PIN_Activity extends AppCompatActivity {
    DeviceHelper deviceHelper;
    private int userType;
    private int secureLock;
    /**
     * Minimum allowed length of the new PIN, set only by handleOptionsResponse; while it is still
     * 0, the check length < 0 is never true.
     */
    private int pinLength;
    private String brand;
    private Toolbar toolbar;
    private TextInputLayout oldPinLayout, newPinLayout, confirmPinLayout;
    private EditText oldPinInput, newPinInput, confirmPinInput;
    private Button submitButton;
    /**
     * oldPin, newPin and confirmPin are copied from the fields by changePin just before
     * submitPinChange reads them.
     */
    private String oldPin, newPin, confirmPin, encryptedData;

    /**
     * Handles the response for fetching the minimum PIN length.
     */
    private void handleOptionsResponse(String responseData) {
        try {
            String decrypted = AesCrypto.decrypt(responseData);
            JSONObject json = new JSONObject(decrypted);
            int success = json.getInt("success");

            if (success == 1) {
                // The server's "options" value becomes the minimum PIN length and is also passed
                // to AppConfig.setMinLength.
                pinLength = json.getInt("options");
                AppConfig.setMinLength(pinLength);
            } else {
                AppConfig.handleHttpError(success, json.getString("error"));
            }
        } catch (Exception ignored) {
            Toast.makeText(user_PIN_Activity.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the response after a PIN change attempt.
     */
    private void handleChangePinResponse(String responseData) {
        try {
            String decrypted = AesCrypto.decrypt(responseData);
            JSONObject json = new JSONObject(decrypted);
            int success = json.getInt("success");

            if (success == 1) {
                // On success, the server's message is read from the "error" key and shown to the
                // user.
                Toast.makeText(user_PIN_Activity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(user_PIN_Activity.this, ActivityFake.class);
                // Clearing the task means Back cannot return to this form after the PIN has
                // changed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                AppConfig.handleHttpError(success, json.getString("error"));
            }
        } catch (Exception ignored) {
            Toast.makeText(user_PIN_Activity.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Submits a request to change the user's PIN.
     */
    private void submitPinChange() {
        HashMap<String, String> requestData = new HashMap<>();
        // All three PINs go into the plaintext, which is HashMap.toString() output in {key=value,
        // ...} form, is encrypted, and is sent as the single KEY_DATA field.
        requestData.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        requestData.put("KEY_USERLEVEL", String.valueOf(userType));
        requestData.put("KEY_PIN", oldPin);
        requestData.put("KEY_NEWPIN", newPin);
        requestData.put("KEY_CONPIN", confirmPin);

        try {
            encryptedData = AesCrypto.encrypt(requestData.toString());
        } catch (Exception e) {
            return;
        }

        String url = AppConfig.getServerUrl() + "/pinChange";
        HashMap<String, String> params = new HashMap<>();
        params.put("KEY_DATA", encryptedData);

        ApiClient.getInstance(this).postRequest(url, params,
                response -> handleChangePinResponse(response),
                error -> {});
    }

    /**
     * Requests focus on a field and forces the soft keyboard to appear.
     */
    private void focusAndShowKeyboard(View field) {
        // The keyboard is forced visible only when the field actually takes focus.
        if (field.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Loads the minimum PIN length from the server.
     */
    private void loadPinLength() {
        String url = AppConfig.getServerUrl() + "/options";
        HashMap<String, String> params = new HashMap<>();
        // Asks the server for the option named pin_len; unlike the PIN change, this request is
        // sent without encryption.
        params.put("KEY_OPTION", "pin_len");

        ApiClient.getInstance(this).postRequest(url, params,
                response -> handleOptionsResponse(response),
                error -> Toast.makeText(user_PIN_Activity.this, error.toString(), Toast.LENGTH_SHORT).show());
    }

    /**
     * TextWatcher to dynamically validate inputs.
     */
    private class PinTextWatcher implements TextWatcher {
        /**
         * The watcher picks a validator by the id of the view it was built with, so one class
         * serves all three fields.
         */
        private final View watchedView;

        private PinTextWatcher(View view) {
            this.watchedView = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the edited field is checked on each change: editing the new PIN does not check
            // the confirm field again, so a mismatch is found only when the confirm field changes
            // or on submit.
            int id = watchedView.getId();
            if (id == R.id.input_con_pin) {
                validateConfirmPin();
            } else if (id == R.id.input_new_pin) {
                validateNewPin();
            } else if (id == R.id.input_old_pin) {
                validateOldPin();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    /**
     * Both values are trimmed before comparing, so new "1234" and confirm "1234 " count as
     * matching, while changePin later sends the untrimmed text.
     */
    private boolean validateConfirmPin() {
        String confirm = confirmPinInput.getText().toString().trim();
        String newPin = newPinInput.getText().toString().trim();

        if (confirm.isEmpty()) {
            confirmPinLayout.setError("Enter confirm PIN");
            focusAndShowKeyboard(confirmPinInput);
            return false;
        } else if (!confirm.equals(newPin)) {
            confirmPinLayout.setError("Not match confirm PIN.");
            focusAndShowKeyboard(confirmPinInput);
            return false;
        } else {
            // Turning off error mode removes the message and the space reserved for it under the
            // field.
            confirmPinLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateNewPin() {
        String newPin = newPinInput.getText().toString().trim();

        if (newPin.isEmpty()) {
            newPinLayout.setError("Enter New PIN");
            focusAndShowKeyboard(newPinInput);
            return false;
        } else if (newPin.length() < pinLength) {
            newPinLayout.setError("PIN not less then " + pinLength + " character.");
            focusAndShowKeyboard(newPinInput);
            return false;
        } else {
            newPinLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateOldPin() {
        String oldPin = oldPinInput.getText().toString().trim();

        if (oldPin.isEmpty()) {
            oldPinLayout.setError("Enter Current PIN");
            focusAndShowKeyboard(oldPinInput);
            return false;
        } else {
            oldPinLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Cancel the PIN change process and close the activity.
     */
    public void cancelUpdatePin(View view) {
        // finish() closes this form and returns to whatever is below it in the back stack, without
        // sending anything.
        finish();
    }

    /**
     * Validate PIN inputs and submit change request.
     */
    public void changePin(View view) {
        // The || short-circuits, so checking stops at the first failing field; only that field
        // shows an error and takes focus, in the order current, new, confirm.
        if (!validateOldPin() || !validateNewPin() || !validateConfirmPin()) {
            return;
        }

        if (DeviceHelper.isNetworkAvailable()) {
            // The raw field text is sent, not the trimmed text that was validated.
            oldPin = oldPinInput.getText().toString();
            newPin = newPinInput.getText().toString();
            confirmPin = confirmPinInput.getText().toString();
            submitPinChange();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        deviceHelper = new DeviceHelper(getApplicationContext());

        // Setup Tabs
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec pinTab = tabHost.newTabSpec("Change pin");
        pinTab.setContent(R.id.tab1);
        pinTab.setIndicator("Change pin");
        tabHost.addTab(pinTab);

        TabHost.TabSpec reportTab = tabHost.newTabSpec("Reports");
        reportTab.setContent(R.id.tab2);
        reportTab.setIndicator("Reports");
        tabHost.addTab(reportTab);

        // User Preferences
        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        userType = prefs.getInt("KEY_type", 0);
        brand = prefs.getString("KEY_brand", null);
        secureLock = prefs.getInt("KEY_lock", 0);

        // Setup Toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView secureIcon = toolbar.findViewById(R.id.image_view_secure);
        if (secureLock == 1) {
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
                Intent intent = new Intent(user_PIN_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Initialize input fields
        oldPinLayout = (TextInputLayout) findViewById(R.id.input_layout_old_pin);
        newPinLayout = (TextInputLayout) findViewById(R.id.input_layout_new_pin);
        confirmPinLayout = (TextInputLayout) findViewById(R.id.input_layout_con_pin);

        oldPinInput = (EditText) findViewById(R.id.input_old_pin);
        newPinInput = (EditText) findViewById(R.id.input_new_pin);
        confirmPinInput = (EditText) findViewById(R.id.input_con_pin);

        submitButton = (Button) findViewById(R.id.btn_submitChangePin);

        // Trigger submit on done action
        confirmPinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // Add TextWatchers for real-time validation
        oldPinInput.addTextChangedListener(new PinTextWatcher(oldPinInput));
        newPinInput.addTextChangedListener(new PinTextWatcher(newPinInput));
        confirmPinInput.addTextChangedListener(new PinTextWatcher(confirmPinInput));

        new HistoryMenu(this, AppConfig.getToken());
        new ServiceListView(this, AppConfig.getToken());

        // Load pin length
        if (DeviceHelper.isNetworkAvailable()) {
            loadPinLength();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
