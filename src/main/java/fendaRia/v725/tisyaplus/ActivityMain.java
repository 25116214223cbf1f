/*
 * Signs a user in and, on success, replaces the locally cached service catalogue before moving to
 * ActivitySecond. The login button runs attemptLogin, which checks the name and password and opens
 * the PIN dialog. Confirming the PIN calls submitLogin, which encrypts the credentials and posts
 * them; the reply goes through handleLoginResponse to saveLoginData. The fields username,
 * password, pin and deviceId are filled along that path and must all be set before submitLogin
 * runs. onCreate restores the saved name and decrypted password, starts location tracking and sets
 * up the three tabs.
 */
package fendaRia.v725.tisyaplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.ContactsScreen;
import app.recharge.ServiceDatabaseHelper;

public class ActivityMain extends AppCompatActivity {
    private TextView loginNameLabel;
    private Button loginButton;
    private TextInputLayout nameLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout pinLayout;
    private EditText nameInput;
    private EditText passwordInput;
    private EditText pinInput;
    private ProgressDialog progressDialog;
    private AlertDialog pinDialog;
    private ServiceDatabaseHelper serviceDatabase;
    /**
     * Filled by attemptLogin from the name field, shown in the PIN dialog title and sent as
     * KEY_USERNAME.
     */
    private String username;
    /**
     * Read from preferences in onCreate and used only as the toolbar title; submitLogin sends its
     * own local brand value instead.
     */
    private String brand;
    private String password;
    /**
     * Set by either PIN confirmation path just before submitLogin, which sends it as KEY_USERPIN.
     */
    private String pin;
    /**
     * Read from Settings.Secure.ANDROID_ID at each login attempt and stored under KEY_deviceId
     * when login succeeds.
     */
    private String deviceId;
    private AppConfig sessionStore;
    private CheckBox savePasswordCheck;
    /**
     * A null from preferences is turned into an empty string in onCreate, so the field is set
     * blank rather than to null.
     */
    private String savedLoginName;
    private String savedPassword;
    private Toolbar toolbar;
    /**
     * Written by submitLogin with the encrypted form of the credential map and sent as KEY_DATA.
     */
    private String encryptedPayload;
    private DeviceHelper deviceHelper;
    private LocationHelper locationTracker;
    /**
     * Loaded from preferences in onCreate, possibly null, and copied into AppConfig after a
     * successful login.
     */
    private String printerId;
    private String printerName;
    /**
     * These stay empty until the location callback delivers a fix; this class only writes them and
     * mirrors them into AppConfig.
     */
    private String latitude = "";
    private String longitude = "";

    /**
     * Decrypts the server reply with AesCrypto before parsing it as JSON. A success value of 1
     * saves the session; any other value goes to AppConfig.handleHttpError together with the
     * server's "error" text. A failed decrypt, bad JSON, or any exception thrown out of
     * saveLoginData (for example a missing "login" object) is caught here, and the method ends
     * without a message.
     */
    private void handleLoginResponse(String response) {
        try {
            String decrypted = AesCrypto.decrypt(response);

            JSONObject obj = new JSONObject(decrypted);

            System.out.println("ACM login Response ============>>>>>>>> ");

            int success = obj.getInt("success");

            if (success == 1) {
                Toast.makeText(this, "Login Successful.", Toast.LENGTH_SHORT).show();
                saveLoginData(obj);
            } else {
                AppConfig.handleHttpError(success, obj.getString("error"));
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the credential map, encrypts its toString form and posts it with a brand flag to the
     * login path. HashMap prints its entries as {KEY=value, ...} in hash order. If encryption
     * throws, the method returns before the progress dialog is shown, so nothing is sent and
     * nothing is reported. Both callbacks dismiss the progress dialog first, so it does not stay
     * on screen after a reply.
     */
    private void submitLogin() {

        System.out.println("ActivityMain Login =========>>>>>> ");

        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", username);
        params.put("KEY_PASSWORD", password);
        params.put("KEY_USERPIN", pin);

        // "Branded" when AppConfig reports a logged-in state, otherwise "Free"; this local hides
        // the brand field.
        String brand = AppConfig.getLoggedIn() ? "Branded" : "Free";

        try {
            encryptedPayload = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            return;
        }

        progressDialog.show();

        // The base URL comes from AppConfig.getServerUrl(); "/login" is appended to it.
        String url = AppConfig.getServerUrl() + "/login";

        Map<String, String> body = new HashMap<>();
        body.put("KEY_BRAND", brand);
        body.put("KEY_DATA", encryptedPayload);

        ApiClient.getInstance(this).postRequest(
                url,
                body,
                response -> {
                    progressDialog.dismiss();
                    handleLoginResponse(response);
                },

                error -> {
                    progressDialog.dismiss();
                    // Shared Volley error handling runs first; the toast below is shown in
                    // addition to it.
                    ApiClient.handleVolleyError(error);
                    // networkResponse is null for timeouts and no-connection errors, which toast
                    // too; only a 303 status suppresses the toast.
                    if (error.networkResponse == null || error.networkResponse.statusCode != 303) {
                        Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
                    }

                }
        );
    }


    /**
     * Builds a non-cancelable PIN dialog with two confirm paths, the keyboard Done action and the
     * Yes button. Both do the same steps: validate, store pin, close the dialog, hide the
     * keyboard, then submit only when the network is available. Each call inflates fresh views and
     * replaces pinInput, pinLayout and pinDialog, which validatePin and the watcher read.
     */
    private void showPinDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_pin, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        // Asks for the keyboard while the PIN is typed; every close path sets the mode back to
        // always hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        loginNameLabel = (TextView) dialogView.findViewById(R.id.login_name);
        loginNameLabel.setText("for " + username);

        pinInput = (EditText) dialogView.findViewById(R.id.et_pin);
        // Shows a numeric keyboard only; validatePin still checks nothing but that the trimmed
        // text is non-empty.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinLayout = (TextInputLayout) dialogView.findViewById(R.id.input_layout_pin);
        pinInput.addTextChangedListener(new FieldTextWatcher(pinInput));
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Returning false on every branch leaves the Done event unconsumed.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    if (!validatePin()) {
                        return false;
                    }
                    pin = pinInput.getText().toString();
                    pinDialog.cancel();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // With no network the dialog is already closed, so the user must press login
                    // again to re-enter the PIN.
                    if (DeviceHelper.isNetworkAvailable()) {
                        submitLogin();
                        return false;
                    }
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return false;
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pinDialog.cancel();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });


        // The real click handling is attached after show() so the dialog stays open on invalid input
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        pinDialog = builder.create();
        pinDialog.show();

        pinInput.requestFocus();
        // Delayed by 100 ms so the keyboard request runs after the dialog window has been shown
        // and can take focus; the request is skipped if the input service is unavailable.
        new Handler().postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(pinInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

        // AlertDialog.getButton returns null until show() has built the dialog's views, so this
        // lookup must follow pinDialog.show().
        Button okButton = pinDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validatePin()) {
                    return;
                }
                pin = pinInput.getText().toString();
                pinDialog.cancel();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (DeviceHelper.isNetworkAvailable()) {
                    submitLogin();
                    return;
                }
                Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the local catalogue with the server's. The three tables are emptied first, then the
     * login object fills AppConfig and preferences, then services, service_modes and rates are
     * inserted. Preferences are applied before the arrays are read. A JSONException in an array
     * therefore keeps the new session data and only the rows inserted so far, and the activity
     * stays open. Only when all three arrays are read does it open ActivitySecond and finish,
     * which removes this screen from the back stack.
     */
    private void saveLoginData(JSONObject response) {
        serviceDatabase.clearServices();
        serviceDatabase.clearModes();
        serviceDatabase.clearRates();

        try {
            JSONObject loginJsonObject = response.optJSONObject("login");
            System.out.println("ACM login login ============>>>>>>>> ");
            // requireNonNull throws NullPointerException when "login" is absent. That is not a
            // JSONException, so handleLoginResponse catches it instead of this method.
            String balance = Objects.requireNonNull(loginJsonObject).getString("balance");
            String userName = loginJsonObject.getString("username");
            String userFullName = loginJsonObject.getString("fullname");
            String userEmail = loginJsonObject.getString("email");
            String userMobile = loginJsonObject.getString("mobile");
            String token = loginJsonObject.getString("key");
            int userId = loginJsonObject.getInt("id");
            int userType = loginJsonObject.getInt("type");
            int userParent = loginJsonObject.getInt("user_parent");
            int userCat = loginJsonObject.getInt("user_cat");
            int locked = loginJsonObject.getInt("lock");

            AppConfig.setToken(token);
            AppConfig.setPrinterId(printerId);
            AppConfig.setPrinterName(printerName);
            AppConfig.setFullName(userFullName);
            AppConfig.setUserName(userName);

            SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("KEY_fullName", userFullName);
            editor.putString("KEY_mobile", userMobile);
            editor.putString("KEY_email", userEmail);
            editor.putString("KEY_balance", balance);
            editor.putString("KEY_deviceId", deviceId);
            editor.putString("KEY_userKey", token);
            editor.putInt("KEY_id", userId);
            editor.putInt("KEY_type", userType);
            editor.putInt("KEY_Parent", userParent);
            editor.putInt("KEY_Cat", userCat);
            editor.putInt("KEY_lock", locked);

            // These four flags are reset to 1 at every successful login.
            editor.putInt("dialog_device", 1);
            editor.putInt("dialog_pass", 1);
            editor.putInt("dialog_pin", 1);
            editor.putInt("dialog_notice", 1);
            editor.putString("KEY_userName", userName);
            // An unchecked box, or an encryption failure that returns null, removes any stored
            // password rather than keeping an older one.
            String storedPassword = savePasswordCheck.isChecked() ? encryptStoredPassword(password) : null;
            if (storedPassword != null) {
                editor.putString("KEY_password", storedPassword);
            } else {
                editor.remove("KEY_password");
            }
            editor.apply();
            JSONArray servicesJsonArray = response.getJSONArray("services");
            System.out.println("ACM login servicesJsonArray ============>>>>>>>> " + servicesJsonArray);
            for (int i = 0; i < servicesJsonArray.length(); i++) {
                JSONObject serviceJson = servicesJsonArray.getJSONObject(i);
                String title = serviceJson.getString("title");
                String logo = serviceJson.getString("logo");
                String type = serviceJson.getString("type");
                String status = serviceJson.getString("enable");
                String needsPin = serviceJson.getString("require_pin");
                String reqId = serviceJson.getString("req_id");
                String reqIdName = serviceJson.getString("req_idname");
                String countryId = serviceJson.getString("country_id");
                String catId = serviceJson.getString("cat_id");
                String aSet = serviceJson.getString("a_set");
                String opType = serviceJson.getString("opt_type");
                String numLen = serviceJson.getString("num_len");
                // A logo shorter than three characters is replaced by a name built from the title,
                // e.g. "Mobile Top Up" becomes "mobiletopup.png".
                if (logo.length() < 3) {
                    logo = title.toLowerCase().replaceAll(" ", "") + ".png";
                }
                serviceDatabase.insertService(title, logo, type, status, needsPin, reqId, reqIdName, countryId, catId, aSet, opType, numLen);
            }
            JSONArray modesJsonArray = response.getJSONArray("service_modes");
            System.out.println("ACM login modesJsonArray ============>>>>>>>> " + modesJsonArray);
            for (int i = 0; i < modesJsonArray.length(); i++) {
                JSONObject modeJson = modesJsonArray.getJSONObject(i);
                String modeId = modeJson.getString("mode_id");
                String modeName = modeJson.getString("mode_name");
                String srvId = modeJson.getString("srv_id");
                serviceDatabase.insertMode(modeId, modeName, srvId);
            }
            JSONArray ratesJsonArray = response.getJSONArray("rates");
            System.out.println("ACM login ratesJsonArray ============>>>>>>>> " + ratesJsonArray);
            for (int i = 0; i < ratesJsonArray.length(); i++) {
                JSONObject rateJson = ratesJsonArray.getJSONObject(i);
                String serviceId = rateJson.getString("service_id");
                String rateType = rateJson.getString("type");
                String prefix = rateJson.getString("prefix");
                String rate = rateJson.getString("rate");
                // Every key is read with getString, so one missing key in any rate throws
                // JSONException, which stops this loop and skips the navigation below.
                String commission = rateJson.getString("commision");
                String minCommission = rateJson.getString("min_commision");
                String maxCommission = rateJson.getString("max_commision");
                String charge = rateJson.getString("charge");
                String minCharge = rateJson.getString("min_charge");
                String maxCharge = rateJson.getString("max_charge");
                String enable = rateJson.getString("enable");
                String rateTitle = rateJson.getString("title");
                String r_cnt = rateJson.getString("r_cnt");
                String r_opt = rateJson.getString("r_opt");
                String oName = rateJson.getString("oname");
                String type_name = rateJson.getString("type_name");
                serviceDatabase.insertRate(serviceId, rateType, prefix, rate, commission, minCommission, maxCommission, charge, minCharge, maxCharge, enable, rateTitle, r_cnt, r_opt, oName, type_name);
            }
            startActivity(new Intent(ActivityMain.this, ActivitySecond.class));
            finish();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Switches the keyboard to always visible only when the view actually took focus.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns null instead of throwing, which saveLoginData treats as "store no password".
     */
    private String encryptStoredPassword(String value) {
        try {
            return AesCrypto.encrypt(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null stays null. A decrypt that throws or returns null gives back the stored text unchanged,
     * so the field is filled with whatever is stored.
     */
    private String readStoredPassword(String value) {
        if (value == null) {
            return null;
        }
        try {
            String decrypted = AesCrypto.decrypt(value);
            return decrypted != null ? decrypted : value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Validation short-circuits, so only the first empty field gets an error and focus. The
     * request itself is sent later, from the PIN dialog.
     */
    private void attemptLogin() {
        if (!validateName() || !validatePassword()) {
            return;
        }
        username = nameInput.getText().toString();
        password = passwordInput.getText().toString();
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        showPinDialog();
    }

    /**
     * Whitespace-only input counts as empty, but attemptLogin sends the untrimmed text.
     * setErrorEnabled(false) clears the message along with the space reserved for it.
     */
    private boolean validateName() {
        if (nameInput.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getString(R.string.err_msg_name));
            focusField(nameInput);
            return false;
        }
        nameLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validatePassword() {
        if (passwordInput.getText().toString().trim().isEmpty()) {
            passwordLayout.setError(getString(R.string.err_msg_password));
            focusField(passwordInput);
            return false;
        }
        passwordLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Reads pinInput and pinLayout, so it only works once showPinDialog has created the dialog
     * views.
     */
    private boolean validatePin() {
        if (pinInput.getText().toString().trim().isEmpty()) {
            pinLayout.setError("Enter you pin");
            focusField(pinInput);
            return false;
        }
        pinLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Helpers and the progress dialog are created before any listener that uses them is attached.
     * Saved values are read before the fields are filled.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        serviceDatabase = new ServiceDatabaseHelper(this);
        deviceHelper = new DeviceHelper(getApplicationContext());
        sessionStore = new AppConfig(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // Each fix is stored as text both in the fields and in AppConfig, so the last position is
        // also kept in AppConfig.
        locationTracker = new LocationHelper(this, new LocationHelper.OnLocationListener() {
            public void onLocation(Location location) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());

                AppConfig.setLatitude(latitude);
                AppConfig.setLongitude(longitude);

            }
        });

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("Login").setContent(R.id.tab1).setIndicator("Login"));
        tabHost.addTab(tabHost.newTabSpec("eCard").setContent(R.id.tab2).setIndicator("eCard"));
        tabHost.addTab(tabHost.newTabSpec("Contact").setContent(R.id.tab3).setIndicator("Contact"));

        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = prefs.getString("KEY_brand", null);
        savedLoginName = prefs.getString("KEY_userName", null);
        // The stored password is turned back into plain text for the field; readStoredPassword
        // supplies the fallback when that fails.
        savedPassword = readStoredPassword(prefs.getString("KEY_password", null));

        printerId = prefs.getString("printer_id", null);
        printerName = prefs.getString("printer_name", null);

        locationTracker.start();

        if (savedLoginName == null) {
            savedLoginName = "";
        }

        if (savedPassword == null) {
            savedPassword = "";
        }

        toolbar = findViewById(R.id.tool_bar1);
        // brand is null when no KEY_brand has been saved.
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_name);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_password);

        nameInput = (EditText) findViewById(R.id.input_name);
        passwordInput = (EditText) findViewById(R.id.input_password);

        loginButton = (Button) findViewById(R.id.btn_login);
        savePasswordCheck = findViewById(R.id.save_password);

        nameInput.setText(savedLoginName);
        passwordInput.setText(savedPassword);

        nameInput.addTextChangedListener(new FieldTextWatcher(nameInput));
        passwordInput.addTextChangedListener(new FieldTextWatcher(passwordInput));

        // Done on the password keyboard goes through the login button, so both paths end in
        // attemptLogin.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                passwordInput.clearFocus();
                loginButton.performClick();
                return true;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // saveImage is called with null, and the EPinView and ContactsScreen objects below are not
        // stored in any field; only the effects of their constructors remain.
        DeviceHelper.saveImage(null);

        new EPinView(this);

        new ContactsScreen(this);
    }

    /**
     * Opens registration on top of this screen, which stays on the back stack.
     */
    public void registration(View view) {
        startActivity(new Intent(ActivityMain.this, ActivityRegister.class));
    }

    /**
     * Opens the distributor search reachable before login; this screen stays underneath.
     */
    public void findDistributor(View view) {
        startActivity(new Intent(ActivityMain.this, FindDistributorsActivity_Before_Login.class));
    }

    /**
     * After every edit, re-runs the validator chosen by the watched view's id, so an error clears
     * as soon as the field has text. Views with other ids are ignored.
     */
    private class FieldTextWatcher implements TextWatcher {
        private final View targetView;

        private FieldTextWatcher(View view) {
            targetView = view;
        }

        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
            switch (targetView.getId()) {
                case R.id.et_pin:
                    validatePin();
                    return;
                case R.id.input_name:
                    validateName();
                    return;
                case R.id.input_password:
                    validatePassword();
                    return;
                default:
                    return;
            }
        }
    }
}
