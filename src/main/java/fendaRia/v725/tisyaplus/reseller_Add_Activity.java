/*
 * Runs a screen that creates a reseller account: it lists services from the local database as
 * permission checkboxes, then proposes a random password and PIN once the server reports the
 * minimum PIN length. Four text fields are checked as the user types and again on submit, and
 * optional personal details come from a separate dialog into shared fields. On submit, the checked
 * permission ids are summed into one number, every value is put into a map, and the map's text is
 * encrypted and posted. The encrypted reply decides between opening the reseller list and passing
 * the code on to the shared error handler.
 */
package fendaRia.v725.tisyaplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textfield.TextInputLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

/**
 * Form state lives in fields so that the button handlers, the dialog callback and the network
 * callbacks can all read what the others set.
 */
public class reseller_Add_Activity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private DeviceHelper deviceHelper;
    private String[] permissionNames;
    private Integer[] permissionIds;
    private AesCrypto aesCrypto;
    private String encryptedData;
    /**
     * minPinLength stays 0 until the options request succeeds, so until then validatePin only
     * rejects an empty PIN.
     */
    private int userLevel, lockState, minPinLength;
    private String userName = "";
    private AppCompatCheckBox[] permissionBoxes;
    private CheckBox activeCheckBox;
    private ServiceDatabaseHelper dbHelper;
    private Toolbar toolbar;
    /**
     * These three lists are filled in step, one entry per database row, so the same index gives a
     * service's name, id and status.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Integer> permissionIdList = new ArrayList<>();
    private final List<Integer> permissionStateList = new ArrayList<>();
    private Integer[] permissionStates;
    private String resellerUserName = "", resellerPassword = "", resellerPin = "", startingBalance = "0.00", fullName = "", mobile = "", email = "", note = "", brand;
    /**
     * 1 when the active box is ticked and 0 otherwise; it is recomputed on every submit attempt.
     */
    private int status = 0;
    /**
     * Holds the sum of the ids of the ticked permission boxes, not a count of them.
     */
    private int permissionMask = 0;
    private TextInputLayout userLayout, passwordLayout, pinLayout, balanceLayout;
    private EditText userInput, passwordInput, pinInput, balanceInput;
    private final String blankFirst = "", blankSecond = "";

    /**
     * Checks the trimmed PIN and stops at the first failure, putting the error on its layout and
     * focusing the field. With minPinLength 4, "123" fails the length check and "1234" passes.
     */
    private boolean validatePin() {
        String pin = pinInput.getText().toString().trim();
        if (pin.isEmpty()) {
            pinLayout.setError("Enter PIN");
            focusAndShowKeyboard(pinInput);
            return false;
        } else if (pin.length() < minPinLength) {
            pinLayout.setError("Minimum Length " + minPinLength + " character.");
            focusAndShowKeyboard(pinInput);
            return false;
        } else {
            // Turning the error off instead of setting an empty one also removes the space the
            // layout keeps for the error line.
            pinLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Uses the same pattern as validatePin but with a fixed minimum of 5 characters, measured
     * after trimming. So "  ab  " counts as 2 characters and is rejected.
     */
    private boolean validateUserName() {
        String userName = userInput.getText().toString().trim();

        if (userName.isEmpty()) {
            userLayout.setError("Enter User Name");
            focusAndShowKeyboard(userInput);
            return false;
        } else if (userName.length() < 5) {
            userLayout.setError("Minimum Length 5 character.");
            focusAndShowKeyboard(userInput);
            return false;
        } else {
            userLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The keyboard is only forced open when the field really got focus; a field that refuses focus
     * leaves the window's input mode as it was.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Must run only after addReseller has copied the validated field values and built status and
     * permissionMask, since it reads those fields and not the views. Nothing is cleared before
     * sending, so the personal details are whatever the dialog last saved, or empty strings.
     */
    private void submitReseller() {
        Map<String, String> params = new HashMap<>();
        // The requester's name comes from AppConfig, not from the userName read from preferences
        // in onCreate.
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("RSUSERNAME", resellerUserName);
        params.put("PASSWORD", resellerPassword);
        params.put("FULLNAME", fullName);
        params.put("MOBILE", mobile);
        params.put("EMAIL", email);
        params.put("NOTE", note);
        params.put("BALANCE", startingBalance);
        params.put("PIN", resellerPin);
        params.put("STATUS", String.valueOf(status));
        params.put("PER", String.valueOf(permissionMask));

        // Encrypt request and add it to params
        try {
            // The whole map is encrypted as the text from HashMap.toString(), which looks like
            // {KEY=value, ...} with no set key order. If encryption throws, the method returns
            // quietly before the progress dialog appears, so nothing is sent and nothing is shown.
            encryptedData = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            return;
        }

        progressDialog.show();

        String url = AppConfig.getServerUrl() + "/resellerAdd";

        Map<String, String> postParams = new HashMap<>();
        postParams.put("KEY_DATA", encryptedData);

        ApiClient.getInstance(this)
                .postRequest(url, postParams,
                        response -> {
                            progressDialog.dismiss();
                            // The mask is reset whenever any reply arrives, but addReseller
                            // rebuilds it anyway before the next send.
                            permissionMask = 0;

                            try {
                                // Decrypt the response
                                String decryptedResponseData = AesCrypto.decrypt(response);

                                // Parse the decrypted JSON response
                                JSONObject jsonResponse = new JSONObject(decryptedResponseData);
                                int success = jsonResponse.getInt("success");
                                if (success == 1) {
                                    // On success the server's text is read from the "error" key
                                    // and shown as the confirmation message.
                                    String message = jsonResponse.getString("error");
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                                    // Opens the reseller list and closes this screen so that Back
                                    // does not return to a form that has already been sent.
                                    Intent intent = new Intent(this, reseller_list_Activity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    JSONObject reader = new JSONObject(decryptedResponseData);
                                    String errorMsg = reader.getString("error");
                                    // Every non-1 code is passed with the server's message to the
                                    // shared handler, which decides what to show.
                                    AppConfig.handleHttpError(success, errorMsg);
                                }

                            } catch (Exception e) {
                                // A reply that fails to decrypt, is not JSON, or lacks "success"
                                // or "error" ends here with a generic message.
                                Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
                            }
                        },
                        error -> {
                            progressDialog.dismiss();
                            // Network-level failures dismiss the dialog as well, so the
                            // non-cancelable progress dialog never stays on screen.
                            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
                        });
    }

    /**
     * Called once from onCreate, and only when a network is available. A successful reply sets
     * minPinLength and fills the password, PIN and balance fields with suggested values that the
     * user can edit.
     */
    private void loadPinLength() {
        progressDialog.show();

        String url = AppConfig.getServerUrl() + "/options";

        Map<String, String> params = new HashMap<>();
        params.put("KEY_OPTION", "pin_len");

        ApiClient.getInstance(this)
                .postRequest(url, params,
                        response -> {
                            progressDialog.dismiss();
                            try {
                                // Decrypt the response
                                String decryptedResponseData = AesCrypto.decrypt(response);

                                // Parse the decrypted JSON response
                                JSONObject jsonResponse = new JSONObject(decryptedResponseData);
                                int success = jsonResponse.getInt("success");
                                if (success == 1) {
                                    // The "options" number is both the length of the generated PIN
                                    // and the minimum that validatePin enforces later.
                                    minPinLength = jsonResponse.getInt("options");

                                    SecureRandom random = new SecureRandom();
                                    char[] pinDigits = new char[minPinLength];
                                    // Adding 48 turns 0–9 into the ASCII codes for '0'–'9'. The
                                    // first digit uses 1 + nextInt(9), which gives 1–9, so the PIN
                                    // never starts with 0. For example, a random value of 3 gives
                                    // 1 + 3 + 48 = 52, which is '4'.
                                    pinDigits[0] = (char) (1 + random.nextInt(9) + 48);
                                    for (int i = 1; i < pinDigits.length; i++) {
                                        pinDigits[i] = (char) (random.nextInt(10) + 48);
                                    }
                                    SecureRandom passwordRandom = new SecureRandom();
                                    StringBuilder sb = new StringBuilder();
                                    // Draws random UTF-16 code units from 0 to 0xFFFE and keeps
                                    // only ASCII letters, digits and the listed symbols, until 8
                                    // have been kept. Most draws are thrown away, but the loop
                                    // always ends with exactly 8 characters.
                                    while (sb.length() < 8) {
                                        char c = (char)passwordRandom.nextInt(0xffff);
                                        if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c>='0' && c <= '9' || "!#&*()_-+=".contains(String.valueOf(c)))
                                            sb.append(c);
                                    }
                                    // setText fires each field's FieldValidationWatcher, so the
                                    // suggested values are checked and any earlier error on those
                                    // fields is cleared right away.
                                    passwordInput.setText(sb.toString());
                                    pinInput.setText(new String(pinDigits));
                                    balanceInput.setText(startingBalance);
                                } else {
                                    JSONObject reader = new JSONObject(decryptedResponseData);
                                    String errorMsg = reader.getString("error");
                                    AppConfig.handleHttpError(success, errorMsg);
                                }

                            } catch (Exception e) {
                                Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
                            }
                        },
                        error -> {
                            progressDialog.dismiss();
                            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
                        });
    }

    /**
     * The only rule for the balance is that it is not blank after trimming; its format is not
     * checked here.
     */
    private boolean validateBalance() {
        String balance = balanceInput.getText().toString().trim();
        if (balance.isEmpty()) {
            balanceLayout.setError("Enter Starting Balance");
            focusAndShowKeyboard(balanceInput);
            return false;
        } else {
            balanceLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Checks the trimmed password for blankness and a minimum length of 5, in the same style as
     * the other validators. The generated 8-character password passes.
     */
    private boolean validatePassword() {
        String password = passwordInput.getText().toString().trim();
        if (password.isEmpty()) {
            passwordLayout.setError("Enter Password");
            focusAndShowKeyboard(passwordInput);
            return false;
        } else if (password.length() < 5) {
            passwordLayout.setError("Minimum Length 5 character.");
            focusAndShowKeyboard(passwordInput);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Click handler for the submit button. It needs at least one ticked permission before any
     * field is validated. The validators run in a fixed order and stop at the first failure, so
     * only one field at a time gets the error and the focus.
     */
    public void addReseller(View view) {

        if (activeCheckBox.isChecked()) {
            status = 1;
        } else {
            status = 0;
        }
        // Rebuild the mask from the current selection on every attempt
        permissionMask = 0;
        for (int i = 0; i < permissionIds.length; i++) {
            if (permissionBoxes[i].isChecked()) {
                // Each checkbox was given its service id as its view id, and that number is what
                // gets added. For example, ticking the services with ids 2 and 8 makes the mask
                // 10.
                int id = permissionBoxes[i].getId();
                permissionMask = permissionMask + id;
            }
        }
        // With no services in the database there are no boxes, so the mask stays 0 and only the
        // "select permission" message appears.
        if (permissionMask > 0) {
            if (!validateUserName()) {
                return;
            }
            if (!validatePassword()) {
                return;
            }
            if (!validatePin()) {
                return;
            }
            if (!validateBalance()) {
                return;
            }

            // The stored values are the raw text, while the checks above ran on trimmed text, so
            // leading or trailing spaces reach the server.
            resellerUserName = userInput.getText().toString();
            resellerPassword = passwordInput.getText().toString();
            resellerPin = pinInput.getText().toString();
            startingBalance = balanceInput.getText().toString();

            if (DeviceHelper.isNetworkAvailable()) {
                submitReseller();
            } else {
                Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Select Permission. ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the form without sending anything; details saved from the personal-info dialog are
     * dropped along with the screen.
     */
    public void cancelAdd(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reseller_add);

        dbHelper = new ServiceDatabaseHelper(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        deviceHelper = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());
        // TabHost needs setup() before tabs are added when it is looked up by id like this. The
        // two tabs show the tab1 and tab2 layouts.
        TabHost tabs = (TabHost) findViewById(R.id.tabHost);
        tabs.setup();
        TabHost.TabSpec spec1 = tabs.newTabSpec("Add Reseller");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("Add Reseller");
        tabs.addTab(spec1);

        TabHost.TabSpec spec3 = tabs.newTabSpec("Reports");
        spec3.setContent(R.id.tab2);
        spec3.setIndicator("Reports");
        tabs.addTab(spec3);

        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = preferences.getString("KEY_brand", null);
        userName = preferences.getString("KEY_userName", null);
        // userLevel is sent with each request; a lockState of 1 switches the toolbar icon to the
        // secure image.
        userLevel = preferences.getInt("KEY_type", 0);
        lockState = preferences.getInt("KEY_lock", 0);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        if (lockState == 1) {
            imageView.setImageResource(R.drawable.secure);
        } else {
            imageView.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(reseller_Add_Activity.this, ActivitySecond.class);
                // The home button starts a new task and clears the old one, so the whole back
                // stack, this screen included, is removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        new HistoryMenu(this, AppConfig.getToken());

        userLayout = (TextInputLayout) findViewById(R.id.input_layout_user);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_pass);
        pinLayout = (TextInputLayout) findViewById(R.id.input_layout_pin);
        balanceLayout = (TextInputLayout) findViewById(R.id.input_layout_balance);
        userInput = (EditText) findViewById(R.id.input_user);
        passwordInput = (EditText) findViewById(R.id.input_pass);
        pinInput = (EditText) findViewById(R.id.input_pin);
        balanceInput = (EditText) findViewById(R.id.input_balance);
        activeCheckBox = findViewById(R.id.checkBox_active);

        // Each row is read as name, id and status from columns 0, 1 and 2, in that order.
        Cursor data = dbHelper.getAllServices();
        if (data.getCount() > 0) {
            while (data.moveToNext()) {
                String serviceName = data.getString(0);
                int serviceId = data.getInt(1);
                int serviceStatus = data.getInt(2);

                names.add(serviceName);
                permissionIdList.add(serviceId);
                permissionStateList.add(serviceStatus);
            }

            permissionNames = names.toArray(new String[names.size()]);
            permissionIds = permissionIdList.toArray(new Integer[permissionIdList.size()]);
            permissionStates = permissionStateList.toArray(new Integer[permissionStateList.size()]);
        } else {
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_SHORT).show();
            // An empty array, instead of null, lets the checkbox loop and addReseller run with
            // zero boxes.
            permissionIds = new Integer[0];
        }
        data.close();

        ViewGroup layout = findViewById(R.id.checkbox_container);
        // One checkbox per service, sharing the same index as the three arrays built above.
        permissionBoxes = new AppCompatCheckBox[permissionIds.length];
        for (int i = 0; i < permissionIds.length; i++) {
            permissionBoxes[i] = new AppCompatCheckBox(this);
            permissionBoxes[i].setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            permissionBoxes[i].setText(permissionNames[i]);
            permissionBoxes[i].setId(permissionIds[i]);
            // A service with a positive status starts enabled and ticked; any other status is
            // shown unticked and disabled, so the user cannot choose it.
            if (permissionStates[i] > 0) {
                permissionBoxes[i].setEnabled(true);
                permissionBoxes[i].setChecked(true);
            } else {
                permissionBoxes[i].setEnabled(false);
                permissionBoxes[i].setChecked(false);
            }

            // Add the checkbox to the layout
            layout.addView(permissionBoxes[i]);
        }

        // Each watcher holds its own field, so editing one field only re-checks that field.
        userInput.addTextChangedListener(new FieldValidationWatcher(userInput));
        passwordInput.addTextChangedListener(new FieldValidationWatcher(passwordInput));
        pinInput.addTextChangedListener(new FieldValidationWatcher(pinInput));
        balanceInput.addTextChangedListener(new FieldValidationWatcher(balanceInput));

        // The options request comes last because its reply writes into the input fields, which
        // have to be found first.
        if (DeviceHelper.isNetworkAvailable()) {
            loadPinLength();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click handler that collects optional personal details in a dialog whose fields start empty
     * each time it opens. Only Submit copies them into the shared fields, overwriting earlier
     * values even with empty text; Cancel keeps whatever was saved before.
     */
    public void personalInfo(View v) {
        View view = getLayoutInflater().inflate(R.layout.dialog_personal_data, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);

        final EditText name_ed = view.findViewById(R.id.et_name);
        final EditText mobile_ed = view.findViewById(R.id.et_mobile);
        final EditText email_ed = view.findViewById(R.id.et_email);
        final EditText note_ed = view.findViewById(R.id.et_note);

        alertDialogBuilder.setNegativeButton("Cancel", null);
        alertDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fullName = name_ed.getText().toString();
                mobile = mobile_ed.getText().toString();
                email = email_ed.getText().toString();
                note = note_ed.getText().toString();
                dialog.cancel();
            }
        });
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    /**
     * Runs the matching validator after every edit, using the watched view's id to choose it, so
     * errors appear and clear as the user types. The same validators run again in addReseller, so
     * this is only early feedback.
     */
    private class FieldValidationWatcher implements TextWatcher {

        private final View view;

        private FieldValidationWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {

                case R.id.input_user:
                    validateUserName();
                    break;
                case R.id.input_pass:
                    validatePassword();
                    break;
                case R.id.input_pin:
                    validatePin();
                    break;
                case R.id.input_balance:
                    validateBalance();
                    break;
            }
        }
    }
}
