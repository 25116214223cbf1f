/*
 * Lets the user change the password, checking the fields as they are typed. onCreate sets up the
 * tabs, toolbar and fields, attaches one watcher per field and, if online, asks /options for
 * "pass_len"; handleOptionsResponse stores the answer in passwordLength, which validateNewPassword
 * reads. Each edit re-runs only the validator of the edited field, while changePassword runs all
 * three in order, copies the field texts and calls submitPasswordChange. That method encrypts the
 * texts and posts them to /passChange, and handleChangePasswordResponse shows the server's message
 * on success and restarts the app at ActivityFake with a cleared task.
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

/**
 * Screen for changing the user's password, with live validation and a minimum length that the
 * server supplies; built like user_PIN_Activity.
 */
public class user_Password_Activity extends AppCompatActivity {
    DeviceHelper deviceHelper;
    private int userType;
    /**
     * Lock flag from the "KEY_lock" preference; 1 selects the secure toolbar icon.
     */
    private int secureLock;
    /**
     * Stays 0 until the options response arrives, so before then any non-empty new password passes the
     * length check.
     */
    private int passwordLength;
    private String brand;
    private Toolbar toolbar;
    private TextInputLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private Button submitButton;
    /**
     * Set by changePassword just before submitPasswordChange reads them; encryptedData holds the
     * most recently encrypted request.
     */
    private String oldPassword, newPassword, confirmPassword, encryptedData;

    /**
     * Handles the response for fetching the minimum password length.
     */
    private void handleOptionsResponse(String responseData) {
        try {
            // The reply is decrypted even though the options request itself is sent as a plain
            // parameter.
            String decrypted = AesCrypto.decrypt(responseData);
            JSONObject json = new JSONObject(decrypted);
            int success = json.getInt("success");

            // Any other success value goes to AppConfig.handleHttpError and leaves passwordLength
            // at its previous value.
            if (success == 1) {
                // The server's "options" value becomes the minimum password length and is also passed
                // to AppConfig.setMinLength.
                passwordLength = json.getInt("options");
                AppConfig.setMinLength(passwordLength);
            } else {
                AppConfig.handleHttpError(success, json.getString("error"));
            }
        } catch (Exception ignored) {
            // A decrypt failure, bad JSON or a missing key all lead to this same toast, and
            // passwordLength is left unchanged.
            Toast.makeText(user_Password_Activity.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the response after a password change attempt.
     */
    private void handleChangePasswordResponse(String responseData) {
        try {
            String decrypted = AesCrypto.decrypt(responseData);
            JSONObject json = new JSONObject(decrypted);
            int success = json.getInt("success");

            if (success == 1) {
                // On success the server's "error" field carries the message shown to the user.
                Toast.makeText(user_Password_Activity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(user_Password_Activity.this, ActivityFake.class);
                // Clearing the task removes this screen and everything beneath it, so Back cannot
                // return here after the change.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                AppConfig.handleHttpError(success, json.getString("error"));
            }
        } catch (Exception ignored) {
            Toast.makeText(user_Password_Activity.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Submits a request to change the user's password.
     */
    private void submitPasswordChange() {
        // Built from the fields that changePassword has just filled; the new and confirmation
        // values are both sent.
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        requestData.put("KEY_USERLEVEL", String.valueOf(userType));
        requestData.put("KEY_PASS", oldPassword);
        requestData.put("KEY_NEWPASS", newPassword);
        requestData.put("KEY_CONPASS", confirmPassword);

        try {
            encryptedData = AesCrypto.encrypt(requestData.toString());
        } catch (Exception e) {
            // If encryption throws, nothing is sent and the user gets no message.
            return;
        }

        String url = AppConfig.getServerUrl() + "/passChange";
        HashMap<String, String> params = new HashMap<>();
        params.put("KEY_DATA", encryptedData);

        // A failed request runs an empty error callback, so the screen stays as it is.
        ApiClient.getInstance(this).postRequest(url, params,
                response -> handleChangePasswordResponse(response),
                error -> {});
    }

    /**
     * Requests focus on a field and forces the soft keyboard to appear.
     */
    private void focusAndShowKeyboard(View field) {
        // The keyboard mode changes only when the field actually takes focus, and it then stays
        // set on the window for the rest of the screen's life.
        if (field.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Loads the minimum password length from the server.
     */
    private void loadPasswordLength() {
        // Unlike the password change, this request carries only KEY_OPTION and is not encrypted.
        String url = AppConfig.getServerUrl() + "/options";
        HashMap<String, String> params = new HashMap<>();
        params.put("KEY_OPTION", "pass_len");

        ApiClient.getInstance(this).postRequest(url, params,
                response -> handleOptionsResponse(response),
                error -> Toast.makeText(user_Password_Activity.this, error.toString(), Toast.LENGTH_SHORT).show());
    }

    /**
     * TextWatcher to dynamically validate inputs.
     */
    private class PasswordTextWatcher implements TextWatcher {
        /**
         * The field this watcher was created for; its id picks which validator runs.
         */
        private final View watchedView;

        private PasswordTextWatcher(View view) {
            this.watchedView = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A view with none of the three ids is ignored.
            int id = watchedView.getId();
            if (id == R.id.input_con_pass) {
                // Editing the confirmation field checks only that field, so a mismatch error stays
                // shown after the new password is edited until the confirmation is edited again or
                // the form is submitted.
                validateConfirmPassword();
            } else if (id == R.id.input_new_pass) {
                validateNewPassword();
            } else if (id == R.id.input_old_pass) {
                validateOldPassword();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    private boolean validateConfirmPassword() {
        String confirm = confirmPasswordInput.getText().toString().trim();
        // Compares trimmed values, so "abcd " matches "abcd" here, while changePassword sends the
        // untrimmed text.
        String newPassword = newPasswordInput.getText().toString().trim();

        // The empty check comes first, so an empty confirmation shows "Enter confirm password"
        // rather than a mismatch.
        if (confirm.isEmpty()) {
            confirmPasswordLayout.setError("Enter confirm password");
            focusAndShowKeyboard(confirmPasswordInput);
            return false;
        } else if (!confirm.equals(newPassword)) {
            confirmPasswordLayout.setError("Not match confirm password.");
            focusAndShowKeyboard(confirmPasswordInput);
            return false;
        } else {
            confirmPasswordLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateNewPassword() {
        String newPassword = newPasswordInput.getText().toString().trim();

        if (newPassword.isEmpty()) {
            newPasswordLayout.setError("Enter New password");
            focusAndShowKeyboard(newPasswordInput);
            return false;
        } else if (newPassword.length() < passwordLength) {
            newPasswordLayout.setError("Password not less then " + passwordLength + " character.");
            focusAndShowKeyboard(newPasswordInput);
            return false;
        } else {
            // Turning the error off removes both the message and the space the layout reserved for
            // it.
            newPasswordLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateOldPassword() {
        String oldPassword = oldPasswordInput.getText().toString().trim();

        if (oldPassword.isEmpty()) {
            oldPasswordLayout.setError("Enter Current password");
            focusAndShowKeyboard(oldPasswordInput);
            return false;
        } else {
            oldPasswordLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Cancel the password change process and close the activity.
     */
    public void cancelUpdatePassword(View view) {
        finish();
    }

    /**
     * Validate password inputs and submit change request.
     */
    public void changePassword(View view) {
        // The || chain stops at the first failing check, so only that field gets an error and
        // focus, and the later fields are not checked on this tap.
        if (!validateOldPassword() || !validateNewPassword() || !validateConfirmPassword()) {
            return;
        }

        if (DeviceHelper.isNetworkAvailable()) {
            // Read only after validation and the network check pass, just before the request is
            // built.
            oldPassword = oldPasswordInput.getText().toString();
            newPassword = newPasswordInput.getText().toString();
            confirmPassword = confirmPasswordInput.getText().toString();
            submitPasswordChange();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        deviceHelper = new DeviceHelper(getApplicationContext());

        // Setup Tabs
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec passwordTab = tabHost.newTabSpec("Change password");
        passwordTab.setContent(R.id.tab1);
        passwordTab.setIndicator("Change password");
        tabHost.addTab(passwordTab);

        TabHost.TabSpec reportTab = tabHost.newTabSpec("Reports");
        reportTab.setContent(R.id.tab2);
        reportTab.setIndicator("Reports");
        tabHost.addTab(reportTab);

        // User Preferences
        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        // User level from "KEY_type" (0 if absent), later sent as KEY_USERLEVEL.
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
                Intent intent = new Intent(user_Password_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Initialize input fields
        oldPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_old_pass);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_new_pass);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_con_pass);

        oldPasswordInput = (EditText) findViewById(R.id.input_old_pass);
        newPasswordInput = (EditText) findViewById(R.id.input_new_pass);
        confirmPasswordInput = (EditText) findViewById(R.id.input_con_pass);

        submitButton = (Button) findViewById(R.id.btn_submitChangePass);

        // Trigger submit on done action
        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done key on the last field acts as a tap on the submit button and runs
                    // whatever click handler that button has.
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // Add TextWatchers for real-time validation
        oldPasswordInput.addTextChangedListener(new PasswordTextWatcher(oldPasswordInput));
        newPasswordInput.addTextChangedListener(new PasswordTextWatcher(newPasswordInput));
        confirmPasswordInput.addTextChangedListener(new PasswordTextWatcher(confirmPasswordInput));

        new HistoryMenu(this, AppConfig.getToken());
        new ServiceListView(this, AppConfig.getToken());

        // Load password length
        if (DeviceHelper.isNetworkAvailable()) {
            loadPasswordLength();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
