/*
 * Shows a form with sender name, mobile number and message fields, checks each field as it is
 * typed and on submit, and posts the values to the server's "/sendmessege" endpoint. onCreate must
 * run first: it reads shared preferences and intent extras and binds the views that every other
 * method uses. Each validator works the same way: a blank trimmed value sets the layout error,
 * focuses the field and returns false. submitSms copies the field text into fields only after all
 * three checks pass, and sendSms encrypts a parameter map with AesCrypto and posts it as KEY_DATA.
 * A reply whose success value is 1 restarts this activity with the same service extras, which
 * gives an empty form; any other code goes to AppConfig.handleHttpError.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Context;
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
import java.util.Map;

import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.ServiceDatabaseHelper;

public class req_SMS_Activity extends AppCompatActivity {

    /**
     * Read from "KEY_lock"; 1 shows the secure icon in the toolbar, and any other value, including
     * the default 0 when the key is absent, shows the no-security icon.
     */
    private int              lockStatus;
    private int              serviceId;
    private int              userLevel;
    private String           brandName    = "";
    private String           userName     = "";
    private String           serviceName  = "";
    private String           encryptedData;
    /**
     * These three hold a snapshot of the inputs taken in submitSms after validation; sendSms reads
     * them rather than the views.
     */
    private String           senderName;
    private String           mobileNumber;
    private String           smsText;
    private EditText         senderNameInput;
    private EditText         mobileNumberInput;
    private EditText         smsInput;
    private Toolbar          toolbar;
    private TextInputLayout  senderNameLayout;
    private TextInputLayout  mobileNumberLayout;
    private TextInputLayout  smsLayout;
    private Button           submitButton;
    private ProgressDialog   progressDialog;
    private DeviceHelper    deviceHelper;
    private AesCrypto        cryptor;
    private ServiceDatabaseHelper dbHelper;


    /*
     * inputResponse From Server
     */
    private void handleSendResponse(String jsonString) {
        // Decryption and parsing share one try, so a decryption failure, malformed JSON, or a
        // missing "success" or "error" key all end in the same toast.
        try {
            String decryptedResponse = AesCrypto.decrypt(jsonString);
            JSONObject jsonObject    = new JSONObject(decryptedResponse);
            int success              = jsonObject.getInt("success");
            if (success == 1) {
                // On success the text to show is read from the "error" key; there is no separate
                // message key.
                String message = jsonObject.getString("error");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                // Only serviceId and serviceName are passed to the new instance, and the current
                // one finishes, so the user gets a fresh, empty form for the next message.
                Intent intent = new Intent(req_SMS_Activity.this, req_SMS_Activity.class);
                intent.putExtra("KEY_serviceId", serviceId);
                intent.putExtra("KEY_serviceName", serviceName);
                startActivity(intent);
                finish();
            }else{AppConfig.handleHttpError(success, jsonObject.getString("error"));}
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Focus the view and show the soft keyboard
     */
    private void focusView(View view) {
        // requestFocus returns false when the view cannot take focus, and in that case the
        // keyboard mode is left unchanged.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void sendSms() {

        // The server receives params.toString(), which has HashMap's "{key=value, ...}" form, so
        // the key order follows hashing rather than the order of the put calls.
        Map<String, String> params = new HashMap<>();
        // The username key carries AppConfig's user name, not the stored userName.
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        params.put("KEY_NUMBER", mobileNumber);
        params.put("KEY_SENDER", senderName);
        params.put("KEY_SMS", smsText);

        try {
            // If encryption throws, the method returns before the dialog is shown, so nothing is
            // posted and the user sees no message.
            encryptedData = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            return;
        }


        // The dialog cannot be cancelled (set in onCreate), and both callbacks dismiss it before
        // doing anything else.
        progressDialog.show();
        String url = AppConfig.getServerUrl()+"/sendmessege";
        Map<String, String> params1 = new HashMap<>();
        params1.put("KEY_DATA", encryptedData);
        ApiClient.getInstance(this).postRequest(url, params1, response -> {
            progressDialog.dismiss();
            handleSendResponse(response);
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(req_SMS_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

    /*
     * SENDER NAME VALIDATION
     */
    private boolean validateSenderName() {
        // The validators also run from afterTextChanged, so an error appears or clears while
        // typing, and a blank field takes focus as soon as it is emptied.
        if (!AppConfig.isNotBlank(senderNameInput.getText().toString().trim())) {
            senderNameLayout.setError("Enter valid Sender Name");
            focusView(senderNameInput);
            return false;
        } else {
            // setErrorEnabled(false) removes the error text and the space reserved for it, which
            // clears an earlier setError.
            senderNameLayout.setErrorEnabled(false);
            return true;
        }
    }

    /*
     * MOBILE NUMBER VALIDATION
     */
    private boolean validateMobileNumber() {
        if (!AppConfig.isNotBlank(mobileNumberInput.getText().toString().trim())) {
            mobileNumberLayout.setError("Enter valid Mobile Number");
            focusView(mobileNumberInput);
            return false;
        } else {
            mobileNumberLayout.setErrorEnabled(false);
            return true;
        }
    }

    /*
     * SMS VALIDATION
     */
    private boolean validateSms() {
        if (!AppConfig.isNotBlank(smsInput.getText().toString().trim())) {
            smsLayout.setError("Write your SMS");
            focusView(smsInput);
            return false;
        } else {
            smsLayout.setErrorEnabled(false);
            return true;
        }
    }

    /*
     * SMS Request
     */
    public void submitSms(View view) {
        // && short-circuits, so only the first failing field is flagged and focused. For example,
        // if the sender name and the message are both blank, only the sender name shows an error
        // until it is filled.
        if (validateSenderName() && validateMobileNumber() && validateSms()) {
            // The stored values are untrimmed; trimming applies only to the blank check, so "  Bob
            // " is sent with its spaces.
            senderName = senderNameInput.getText().toString();
            mobileNumber = mobileNumberInput.getText().toString();
            smsText = smsInput.getText().toString();
            // Without a network nothing is encrypted or posted, and the validated values stay in
            // the fields until the next submit.
            if (DeviceHelper.isNetworkAvailable()) {
                sendSms();
            } else {
                Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * SMS Request CANCEL
     */
    public void cancelSmsRequest(View view) {
        finish();
    }


    /*
     * ON CREATE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        dbHelper = new ServiceDatabaseHelper(this);
        deviceHelper = new DeviceHelper(getApplicationContext());
        cryptor = new AesCrypto(getApplicationContext());
        // A missing "KEY_userName" or "KEY_brand" gives null, and a missing int gives 0.
        final SharedPreferences sp = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        userName = sp.getString("KEY_userName", null);
        userLevel = sp.getInt("KEY_type", 0);
        brandName = sp.getString("KEY_brand", null);
        lockStatus = sp.getInt("KEY_lock", 0);
        final Intent intent = getIntent();
        // serviceId is 0 when the extra is absent; serviceName may then be null and is still used
        // as the first tab's tag and label.
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");

        /*
         * Define TabHost
         */
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() must be called before addTab when the TabHost is found with findViewById rather
        // than hosted by a TabActivity.
        tabHost.setup();
        // Tab 1
        TabHost.TabSpec spec = tabHost.newTabSpec(serviceName);
        // The first tab shows the tab1 container under the service name, and the second shows tab2
        // under "Reports".
        spec.setContent(R.id.tab1);
        spec.setIndicator(serviceName);
        tabHost.addTab(spec);
        // Tab 2
        spec = tabHost.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabHost.addTab(spec);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);

        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        if (lockStatus == 1) {
            imageView.setImageResource(R.drawable.secure);
        } else {
            imageView.setImageResource(R.drawable.no_security);
        }

         // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
         // calls must stay after it.
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);
         getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(req_SMS_Activity.this, ActivitySecond.class);
                // NEW_TASK with CLEAR_TASK clears the task, so ActivitySecond becomes its only
                // activity and Back does not return to this form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // This one dialog is created here and reused by every request this screen makes.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        senderNameLayout = (TextInputLayout) findViewById(R.id.input_layout_sender_name);
        mobileNumberLayout = (TextInputLayout) findViewById(R.id.input_layout_sender_number);
        smsLayout = (TextInputLayout) findViewById(R.id.input_layout_sms);
        senderNameInput = (EditText) findViewById(R.id.input_sender_name);
        mobileNumberInput = (EditText) findViewById(R.id.input_sender_number);
        smsInput = (EditText) findViewById(R.id.input_sms);

        submitButton = (Button) findViewById(R.id.btn_submitSms);

        // INITIATE LISTENERS
        senderNameInput.addTextChangedListener(new FieldTextWatcher(senderNameInput));
        mobileNumberInput.addTextChangedListener(new FieldTextWatcher(mobileNumberInput));
        smsInput.addTextChangedListener(new FieldTextWatcher(smsInput));

        // Pressing Done on the message keyboard triggers the submit button's click handler, just
        // as a tap would, and returns true to consume the action; other actions return false so
        // the default handling still happens.
        smsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // Both objects are built with this activity and the current token, and neither result is
        // kept in a field.
        new HistoryMenu(this, AppConfig.getToken());
        new ServiceListView(this, AppConfig.getToken());
    }


    /*
     * Private class implements Text Watcher Interface to detect text changes
     */
    private class FieldTextWatcher implements TextWatcher {
        /**
         * The id of watchedView picks the branch in both callbacks; the sender name field has no
         * length hint.
         */
        private final View watchedView;
        private FieldTextWatcher(View view) {
            watchedView = view;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (watchedView.getId()) {
                case R.id.input_sender_number:
                    // The length is appended with no space, so ten digits give "Mobile Number10",
                    // while the message hint has a space, as in "Message 5".
                    mobileNumberLayout.setHint("Mobile Number" + mobileNumberInput.getText().toString().length());
                    break;
                case R.id.input_sms:
                    smsLayout.setHint("Message " + smsInput.getText().toString().length());
                    break;
            }
        }
        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit reruns only the matching validator, so the other fields keep whatever
            // error state they had.
            switch (watchedView.getId()) {
                case R.id.input_sender_name:
                    validateSenderName();
                    break;
                case R.id.input_sender_number:
                    validateMobileNumber();
                    break;
                case R.id.input_sms:
                    validateSms();
                    break;
            }
        }
    }
}
