/*
 * Runs a bill payment form for a single service. On start it reads the user from preferences and
 * the service and provider from the intent, and loads per-service flags and amount limits from the
 * local database. It then either fetches the provider and its required fields from the server, or
 * takes them from the intent and fetches a branch list that feeds area-name suggestions. Pressing
 * pay runs validateForm, then showConfirmDialog, then optionally showPinDialog, then
 * sendBillPayRequest, with each step reading fields the previous one filled. A successful reply
 * returns to ActivitySecond with the task cleared.
 */
package fendaRia.v725.tisyaplus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

/**
 * Keeps every step of the payment in instance fields so that callbacks, dialogs and the final
 * request share values without passing them. A new instance starts with all flags at zero and all
 * strings empty.
 */
public class req_billPay_Final_Activity extends AppCompatActivity {
    private TextInputLayout accNoLayout, accNameLayout, areaLayout,
           amountLayout,  descLayout;
    private EditText accNoInput, accNameInput, amountInput, descInput;
    private AutoCompleteTextView areaNameInput;
    private Button billPayButton;

    private ProgressDialog progressDialog;
    private DeviceHelper deviceHelper;
    private ServiceDatabaseHelper db;
    private Toolbar toolbar;
    private AesCrypto cryptoHelper;

    /**
     * pinRequired, nidRequired and senderNameRequired are compared to 1, while accNameRequired and
     * areaNameRequired count as required when above 0. minAmount and maxAmount stay 0 until
     * validateForm finds limits, and 0 reduces the amount checks to a non-blank, positive test.
     */
    private int userId, userType, serviceId, minAmount, maxAmount,pinRequired, nidRequired, senderNameRequired, lockFlag,
            accNameRequired, areaNameRequired;
    /**
     * Strings start as "", so the request map gets an empty value rather than a missing key for
     * credentials the PIN dialog never collected. validateForm overwrites the account, amount and
     * note fields on every pass that succeeds.
     */
    private String  brand = "",userName="", serviceName ="", providerId ="",
            providerName ="", pin = "", nid = "", senderName = "", accountName = "", accountNumber = "", areaName = "",
            amount = "", note = "", encryptedPayload = "", requiredFieldsJson = "", amountLimitsJson = "";
    private ArrayList branchNames;
    private String[] providerCodes;
    private String[] providerNames;
    /**
     * Stays null until a branch reply carries more than one entry; the area watcher filters it on
     * each keystroke.
     */
    private JSONArray  branches;
    private final String placeholder = "";
    private final String blank = "";

    //*********************************************************
    //  checking max Amount Limit
    //*********************************************************
    private boolean validateMaxAmount(){
        // With any limit set, only the upper bound is checked here, and validateMinAmount handles
        // the lower one. Example with min 10 and max 5000: "6000" fails 6000 <= 5000 and shows
        // "Maximum Amount 5000", while "250" passes and clears the error.
        if (minAmount > 0 || maxAmount > 0) {
            int requiredAmount = 0;
            // Blank text leaves requiredAmount at 0, which passes the upper check. The blank case
            // is already stopped because validateForm runs validateMinAmount first.
            if (AppConfig.isNotBlank(amountInput.getText().toString().trim())) {
                requiredAmount = Integer.parseInt(amountInput.getText().toString());
            }
            if (requiredAmount<= maxAmount) {
                amountLayout.setErrorEnabled(false);
                return true;
            } else {
                amountLayout.setError("Maximum Amount " + maxAmount);
                focusView(amountInput);
                return false;
            }
        }
        else if (AppConfig.isNotBlank(amountInput.getText().toString().trim())) {
                // With no limits configured, any non-blank text passes, and the size of the number
                // is not checked here.
                return true;
        } else {
            amountLayout.setError("Enter valid Amount");
            focusView(amountInput);
            return false;
        }
    }

    //*********************************************************
    //  checking min Amount Limit
    //*********************************************************
    private boolean validateMinAmount(){
        // Only a positive minAmount enables the lower-bound check. Example with min 10: "5" fails
        // with "Minimum Amount 10", and "10" passes because the comparison is inclusive.
        if (minAmount > 0) {
            int requiredAmount = 0;
            if (AppConfig.isNotBlank(amountInput.getText().toString().trim())) {
                requiredAmount = Integer.parseInt(amountInput.getText().toString());
            }
            if (requiredAmount>= minAmount) {
                amountLayout.setErrorEnabled(false);
                return true;
            } else {
                amountLayout.setError("Minimum Amount " + minAmount);
                focusView(amountInput);
                return false;
            }
        }
        else if (AppConfig.isNotBlank(amountInput.getText().toString().trim()) && Integer.parseInt(amountInput.getText().toString())>0) {
                return true;
        } else {
            amountLayout.setError("Enter valid Amount1");
            focusView(amountInput);
            return false;
        }
    }


    //*********************************************************
    //  Response Handle for Bill Pay
    //*********************************************************
    private void handleBillPayResponse(String response) {
        // The reply body is encrypted text. It is decrypted first and then read as a JSON object
        // whose success field picks the outcome.
        try {
            String decRes = AesCrypto.decrypt(response);
            JSONObject obj = new JSONObject(decRes);
            int success = obj.getInt("success");

            // On success the error field carries the server's message, which is shown as a toast.
            // ActivitySecond starts with NEW_TASK and CLEAR_TASK, so this form and the screens
            // below it leave the back stack.
            if (success == 1) {
                String error = obj.getString("error");
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                Intent myIntent = new Intent(req_billPay_Final_Activity.this, ActivitySecond.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
            } else {
                // Any other success value is passed with its message to AppConfig.handleHttpError.
                AppConfig.handleHttpError(success, obj.getString("error"));
            }
        } catch (Exception ignored) {
            // Failed decryption, bad JSON or a missing key all end here with the same generic
            // toast, and nothing on screen changes.
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    //*********************************************************
    //  Response Handle for Providers
    //*********************************************************
    private void handleProvidersResponse(String response) {
        try {
            String decRes = AesCrypto.decrypt(response);
            JSONObject obj = new JSONObject(decRes);
            int success = obj.getInt("success");

            // Each entry of billPay overwrites providerId, providerName and requiredFieldsJson, so
            // after the loop they hold the last entry. An empty array leaves the intent values in
            // place, including the "no" marker that validateForm rejects.
            if (success == 1) {
                JSONArray myArray = obj.getJSONArray("billPay");
                providerCodes = new String[myArray.length()];
                providerNames = new String[myArray.length()];

                for(int j = 0; j < myArray.length(); j++) {
                    JSONObject myJSONObject = myArray.getJSONObject(j);
                    providerId = myJSONObject.getString("comCode");
                    providerName = myJSONObject.getString("operator");
                    requiredFieldsJson = myJSONObject.getString("req_fields");
                }
                TextView textView_provider = findViewById(R.id.tv_provider);
                // The label shows the name the loop left, which pairs with the providerId later
                // sent as KEY_PROVIDER.
                textView_provider.setText("Provider Name: "+providerName);

                // req_fields is itself a JSON string. Its ac_name and area_name values become the
                // required flags, and an absent key leaves the earlier flag unchanged.
                if(AppConfig.isNotBlank(requiredFieldsJson)) {
                    try {
                        JSONObject reqFieldsJsonObj = new JSONObject(requiredFieldsJson);

                        if (reqFieldsJsonObj.has("ac_name")) {
                            accNameRequired = reqFieldsJsonObj.getInt("ac_name");
                        }
                        if (reqFieldsJsonObj.has("area_name")) {
                            areaNameRequired = reqFieldsJsonObj.getInt("area_name");
                        }
                    } catch (Throwable ex) {
                        // A malformed req_fields string is only printed, and the flags keep the
                        // values they had before parsing began.
                        System.out.println("Throwable =================>>> " + ex);
                    }
                    // The layouts are only shown here, never hidden, so a layout already visible
                    // stays visible when its flag is 0.
                    if (accNameRequired > 0) {
                        accNameLayout.setVisibility(View.VISIBLE);
                    }
                    if (areaNameRequired > 0) {
                        areaLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A blank req_fields hides both optional layouts, while their flags stay as
                    // they were.
                    accNameLayout.setVisibility(View.GONE);
                    areaLayout.setVisibility(View.GONE);
                }

            } else {
                AppConfig.handleHttpError(success, obj.getString("error"));
            }
        } catch (Exception ignored) {
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    //*********************************************************
    //  cut to 16 characters and strip special characters
    //*********************************************************
    private String sanitize(String s) {
        // Truncation comes before stripping, so the result can be shorter than 16. Example:
        // "Main-Branch (North) Office" is cut to "Main-Branch (Nor", then the parenthesis goes,
        // giving "Main-Branch Nor".
        if(s.length() > 16){
            s = s.substring(0, 16); }
        // Only ASCII letters, digits, spaces and hyphens survive. The area watcher compares
        // sanitized ids to providerId and serviceId as text, so an id holding other characters
        // never matches.
        s = s.replaceAll("[^A-Za-z0-9 -]", "");
        return s;
    }

    //*********************************************************
    //  sending request for Bill Pay
    //*********************************************************
    private void sendBillPayRequest() {
        // Reads the fields filled by validateForm and, when asked for, by showPinDialog. It must
        // run after those steps, or it sends the empty initial strings.
        Map<String, String> params = new HashMap<>();
        // The user name comes from AppConfig, not from the userName preference read in onCreate.
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        params.put("KEY_PROVIDER", providerId);
        params.put("KEY_AC_TITLE", accountName);
        params.put("KEY_AC_AREA", areaName);

        params.put("KEY_RECEIVER", accountNumber);
        params.put("KEY_AMOUNT", amount);
        params.put("KEY_NOTE", note);

        params.put("KEY_PIN", pin);
        params.put("KEY_NID", nid);
        params.put("KEY_SENDER", senderName);

        try {
            // The whole map is turned into its HashMap text form, braces and key=value pairs in no
            // fixed order, and that string is encrypted into the single KEY_DATA value.
            encryptedPayload = AesCrypto.encrypt(params.toString());
        } catch (Exception ignored) {
            // If encryption fails, the method returns before the progress dialog appears, so no
            // request is made and nothing is shown.
            return;
        }
        // The progress dialog is not cancelable, so each callback must dismiss it, and both the
        // success and the error path do so first.
        progressDialog.show();
        final String URL_bill_pay = AppConfig.getServerUrl() + "/billPayReq";
        Map<String, String> body = new HashMap<>();
        body.put("KEY_DATA", encryptedPayload);
        ApiClient.getInstance(this).postRequest(
                                    URL_bill_pay,
                                    body,
                                    response -> {
                                        progressDialog.dismiss();
                                        handleBillPayResponse(response);
                                    },
                                    error -> {
                                        progressDialog.dismiss();
                                        Toast.makeText(req_billPay_Final_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
                                    });
    }

    //*********************************************************
    //  sending request for Providers
    //*********************************************************
    private void sendProvidersRequest() {
        // Uses the same encrypted KEY_DATA scheme as the bill pay request, with the user id added.
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERID", String.valueOf(userId));
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        params.put("KEY_SERVICE", String.valueOf(serviceId));

        try {
            encryptedPayload = AesCrypto.encrypt(params.toString());
        } catch (Exception ignored) {
            return;
        }
        // The reply goes to handleProvidersResponse, which fills the provider fields and the
        // required-field flags.
        progressDialog.show();
        final String URL_bill_providers = AppConfig.getServerUrl() + "/billProviders";
        Map<String, String> body = new HashMap<>();
        body.put("KEY_DATA", encryptedPayload);
        ApiClient.getInstance(this).postRequest(
                                    URL_bill_providers,
                                    body,
                                    response -> {
                                        progressDialog.dismiss();
                                        handleProvidersResponse(response);
                                    },
                                    error -> {
                                        progressDialog.dismiss();
                                        Toast.makeText(req_billPay_Final_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
                                    });
    }

    //*********************************************************
    //  sending request for Branch List
    //*********************************************************
    private void sendBranchListRequest() {
        System.out.println("sendRequestForBranchList =====>>>> ");
        // Unlike the other two requests, this body is sent as plain key/value pairs, and the reply
        // is parsed as JSON without decryption.
        progressDialog.show();
        final String URL_bill_branch = AppConfig.getServerUrl() + "/getBillBranch";
        Map<String, String> body = new HashMap<>();
        body.put("KEY_SERVICE", String.valueOf(serviceId));
        // providerId here is the intent's value, since this request is only issued from the
        // onCreate branch where the intent already named a provider.
        body.put("KEY_OPERATOR", String.valueOf(providerId));
        ApiClient.getInstance(this).postRequest(
                                    URL_bill_branch,
                                    body,
                                    response -> {
                                        progressDialog.dismiss();
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            int success = obj.getInt("success");

                                            // A successful reply is kept only with at least two
                                            // entries. With zero or one entry, branches stays as
                                            // it was (null on first load), and the area field then
                                            // offers only the placeholder entry.
                                            if (success == 1 && obj.getJSONArray("branches").length()>1) {
                                                branches = obj.getJSONArray("branches");
                                            } else if (success != 1) {
                                                AppConfig.handleHttpError(success, obj.getString("error"));
                                            }
                                        } catch (Exception ignored) {
                                            // Parse errors and missing keys give a generic toast
                                            // and leave branches unchanged.
                                            Toast.makeText(req_billPay_Final_Activity.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
                                        }
                                    },
                                    error -> {
                                        progressDialog.dismiss();
                                        Toast.makeText(req_billPay_Final_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
                                    });
    }

    //*********************************************************
    //  Bill Pay confirmation dialog
    //*********************************************************
    private void showConfirmDialog() {
        // The dialog is shown before its views are looked up and filled. setCancelable(false)
        // means only its two buttons close it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_bill_dialog1);
        dialog.setCancelable(false);
        dialog.show();

        TextView txt_service =  dialog.findViewById(R.id.textView);
        TextView txt_provider =  dialog.findViewById(R.id.text_provider);
        TextView txt_accNumber = dialog.findViewById(R.id.text_acc_number);
        TextView txt_accName = dialog.findViewById(R.id.text_acc_name);
        TextView txt_areaName = dialog.findViewById(R.id.text_area_name);
        TextView txt_amount =  dialog.findViewById(R.id.text_amount);
        TextView txt_desc =  dialog.findViewById(R.id.text_desc);

        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

        // The values shown are the copies made by validateForm, so the user confirms exactly what
        // sendBillPayRequest will send.
        txt_service.setText(serviceName);
        txt_provider.setText(providerName);
        txt_accNumber.setText(accountNumber);
        txt_accName.setText(accountName);
        txt_areaName.setText(areaName);
        txt_amount.setText(amount);
        txt_desc.setText(note);

        // The Next label signals that another dialog follows, and the same three-flag test in the
        // click handler picks the path.
        if (pinRequired == 1 || nidRequired == 1 || senderNameRequired == 1) {
            btn_confirm.setText("Next");
        }

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first keeps one dialog on screen before the next dialog or the
                // progress dialog appears.
                dialog.dismiss();
                if ( pinRequired == 1 || nidRequired == 1 || senderNameRequired == 1  ) {
                    showPinDialog();
                } else {
                    sendBillPayRequest();
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops the dialog but leaves the form and its copied values as they were,
                // so pressing pay again repeats validation.
                dialog.dismiss();
            }
        });
    }

    //*********************************************************
    //  dialog for PIN, NID and sender name
    //*********************************************************
    private void showPinDialog() {
        // Rows become visible here only when their flag equals 1, and the dialog can be closed
        // only by its buttons.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog2);
        dialog.setCancelable(false);
        dialog.show();

        LinearLayout ll_pin = dialog.findViewById(R.id.ll_pin);
        LinearLayout ll_v_id = dialog.findViewById(R.id.ll_v_id);
        LinearLayout ll_sender_name = dialog.findViewById(R.id.ll_sender_name);

        final EditText et_pin =  dialog.findViewById(R.id.et_pinRequired);
        final EditText et_nid =  dialog.findViewById(R.id.et_NID);
        final EditText et_senderName =  dialog.findViewById(R.id.et_NID_name);

        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        // PIN and NID accept digits only, because DigitsKeyListener with false, false allows
        // neither a sign nor a decimal point.
        et_pin.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_pin.setKeyListener(DigitsKeyListener.getInstance(false, false));
        et_nid.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_nid.setKeyListener(DigitsKeyListener.getInstance(false, false));
        et_pin.requestFocus();

        if ( pinRequired == 1 ) {
            ll_pin.setVisibility(View.VISIBLE);
        }
        if ( nidRequired == 1 ) {
            ll_v_id.setVisibility(View.VISIBLE);
        }
        if ( senderNameRequired == 1 ) {
            ll_sender_name.setVisibility(View.VISIBLE);
        }

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only entries for required items are copied into the fields. The others keep
                // their previous values, which are empty strings on a first attempt.
                if ( pinRequired == 1 ) {
                    pin = et_pin.getText().toString();
                }
                if ( nidRequired == 1 ) {
                    nid = et_nid.getText().toString();
                }
                if ( senderNameRequired == 1 ) {
                    senderName = et_senderName.getText().toString();
                }
                // The request is sent right after the dialog closes, using the values just copied.
                dialog.dismiss();
                sendBillPayRequest();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //*********************************************************
    //  Validate Account Name
    //*********************************************************
    private boolean validateAccountName() {
        // Whitespace-only input counts as empty because of the trim. On failure the error is shown
        // and focus moves to the field.
        if (accNameInput.getText().toString().trim().isEmpty()) {
            accNameLayout.setError("Enter Account Name");
            focusView(accNameInput);
            return false;
        } else {
            accNameLayout.setErrorEnabled(false);
            return true;
        }
    }

    //*********************************************************
    //  Validate Account Number
    //*********************************************************
    private boolean validateAccountNumber() {
        // Uses the same rule for the account number. This check runs first in validateForm, so its
        // error takes precedence over all others.
        if (accNoInput.getText().toString().trim().isEmpty()) {
            accNoLayout.setError("Enter Account Number/ID");
            focusView(accNoInput);
            return false;
        } else {
            accNoLayout.setErrorEnabled(false);
            return true;
        }
    }

    //*********************************************************
    //  Validate Area Name
    //*********************************************************
    private boolean validateAreaName() {
        // Called only when areaNameRequired is above 0. Any non-blank text passes, whether or not
        // it matches a branch suggestion.
        if (areaNameInput.getText().toString().trim().isEmpty()) {
            areaLayout.setError("Enter Area Name");
            focusView(areaNameInput);
            return false;
        } else {
            return true;
        }
    }

    //*********************************************************
    //  Form Validation
    //*********************************************************
    public void validateForm() {
        // Limits are re-read on every pay press by walking each mode row of the current service in
        // the local database.
        Cursor cursor = db.getModesByService(String.valueOf(serviceId));
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int serModesId = cursor.getInt(0);

                // A JSON string of four characters or fewer is skipped as holding no limits, so
                // minAmount and maxAmount keep their values, zero on a first press.
                if (amountLimitsJson.length() > 4) {
                    //  min and max amount per mode id, "-1" holds the default limits
                    try {
                        JSONObject amountLimits = new JSONObject(amountLimitsJson);

                        // A mode id key wins over the "-1" default, and each row overwrites the
                        // last, so the final row decides. Example: with
                        // {"3":{"min":50,"max":1000},"-1":{"min":10,"max":500}} and mode rows 3
                        // then 7, row 3 sets 50 and 1000, and row 7 falls back to 10 and 500,
                        // which are then used.
                        if (amountLimits.has(String.valueOf(serModesId))) {
                            JSONObject serIdObject = amountLimits.optJSONObject(String.valueOf(serModesId));
                            // An entry missing either min or max is ignored as a whole, so a limit
                            // is never half-updated.
                            if (serIdObject.has("min") && serIdObject.has("max")) {
                                minAmount = serIdObject.getInt("min");
                                maxAmount = serIdObject.getInt("max");
                            }
                        } else {
                            if (amountLimits.has("-1")) {
                                JSONObject defObject = amountLimits.optJSONObject("-1");
                                if (defObject.has("min") && defObject.has("max")) {
                                    minAmount = defObject.getInt("min");
                                    maxAmount = defObject.getInt("max");
                                }
                            }
                        }
                    } catch (Throwable ex) {
                        // Bad JSON is only printed, and limits set by earlier rows are kept.
                        System.out.println("Throwable =================>>> " + ex);
                    }
                }
            }
        }
        // The "no" marker from the intent stays until a provider list reply replaces it, so it
        // counts as no provider; any other providerId is numeric.
        if (providerId.equals("no") || Integer.parseInt(providerId) < 1) {
            // The provider is checked before any field, so with no provider the form fields are
            // not validated at all.
            Toast.makeText(getApplicationContext(), "No Provider.", Toast.LENGTH_SHORT).show();
        } else if (validateAccountNumber() && validateMinAmount() && validateMaxAmount() &&
                    (accNameRequired <= 0  || validateAccountName()) &&
                    (areaNameRequired <= 0 || validateAreaName()) ) {

            // Reached only when the whole && chain passed. The chain stops at its first failing
            // check, so one press shows at most one error and moves focus once, in the order
            // account number, minimum, maximum, account name, area name. Values are copied only
            // now, and the dialogs and the request read these copies rather than the inputs.
            accountNumber = accNoInput.getText().toString();
            amount = amountInput.getText().toString();
            note = descInput.getText().toString();

            // Fields that are not required are sent as the literal "N/A" instead of empty text.
            if ( accNameRequired > 0 ) {
                accountName = accNameInput.getText().toString();
            } else {
                accountName = "N/A";
            }
            if ( areaNameRequired > 0 ) {
                areaName = areaNameInput.getText().toString();
            } else {
                areaName = "N/A";
            }
            showConfirmDialog();
        }
    }

    /**
     * Finishes this screen without sending anything. The View parameter gives it the signature of
     * a layout click handler.
     */
    public void cancelBillPay(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_bill_stage_1);

        db = new ServiceDatabaseHelper(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        deviceHelper = new DeviceHelper(getApplicationContext());

        cryptoHelper = new AesCrypto(getApplicationContext());
        // Identity values come from the MyPref preferences file, with 0 or null when a key is
        // missing. lockFlag 1 selects the secure toolbar icon below.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = pref.getInt("KEY_id", 0);
        userName = pref.getString("KEY_userName", null);
        userType = pref.getInt("KEY_type", 0);
        brand = pref.getString("KEY_brand", null);
        lockFlag = pref.getInt("KEY_lock", 0);

        final Intent intent = getIntent();
        // providerId and providerName may carry the "no" marker, which later decides whether the
        // provider list is fetched from the server.
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        providerId = intent.getStringExtra("KEY_providerId");
        providerName = intent.getStringExtra("KEY_providerName");

        TabHost host = findViewById(R.id.tabHost);
        host.setup();
        // Creates two tabs: the form tab, named after the service, and a Reports tab.
        TabHost.TabSpec spec = host.newTabSpec(serviceName);
        spec.setContent(R.id.tab1);
        spec.setIndicator(serviceName);
        host.addTab(spec);
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView iv_lock = toolbar.findViewById(R.id.image_view_secure);
        if (lockFlag == 1){
            iv_lock.setImageResource(R.drawable.secure);
        } else {
            iv_lock.setImageResource(R.drawable.no_security);
        }
        // displaying home for final activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The home button goes to ActivitySecond with a cleared task, the same exit as a
        // successful payment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(req_billPay_Final_Activity.this, ActivitySecond.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
            }
        });

        new HistoryMenu(req_billPay_Final_Activity.this, AppConfig.getToken());
        new ServiceListView(this, AppConfig.getToken());

        accNoLayout = findViewById(R.id.input_layout_acc_no);
        accNameLayout = findViewById(R.id.input_layout_acc_name);
        areaLayout = findViewById(R.id.input_layout_area_name);
        amountLayout = findViewById(R.id.input_layout_amount);
        descLayout = findViewById(R.id.input_layout_desc);

        accNoInput = findViewById(R.id.input_acc_no);
        accNameInput = findViewById(R.id.input_acc_name);
        areaNameInput = findViewById(R.id.input_area_name);
        amountInput =  findViewById(R.id.input_amount);
        descInput =  findViewById(R.id.input_desc);
        billPayButton =  findViewById(R.id.btn_bill_pay);

        accNoInput.addTextChangedListener(new ViewTextWatcher(accNoInput));
        accNameInput.addTextChangedListener(new ViewTextWatcher(accNameInput));
        areaNameInput.addTextChangedListener(new ViewTextWatcher(areaNameInput));
        amountInput.addTextChangedListener(new ViewTextWatcher(amountInput));

        // Each row sets the PIN, NID and sender-name flags and the amount-limit JSON in column
        // order, so the last row wins. With no rows the flags stay 0, the confirm dialog sends
        // directly, and a toast says the service is not available.
        Cursor cursor = db.getServiceDetailsByType(String.valueOf(serviceId));
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                pinRequired = cursor.getInt(0);
                nidRequired = cursor.getInt(1);
                senderNameRequired = cursor.getInt(2);
                amountLimitsJson = cursor.getString(3);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_LONG).show();
        }

        descInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done in the description field runs the pay button's click handler,
                // including its network check.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    billPayButton.performClick();
                    return true;
                }
                return false;
            }
        });

        billPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation starts only when a network is available, because a passing form leads
                // straight to the server request.
                if (DeviceHelper.isNetworkAvailable()) {
                    validateForm();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Account Number has focus by default
        accNoInput.requestFocus();
        // The keyboard request is posted 100 ms later instead of being made during onCreate, so it
        // runs after this method returns and after the account field has asked for focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(accNoInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);

        // The provider list is fetched only when both extras contain "no"; otherwise the intent's
        // provider is used as given.
        if (providerId.contains("no") && providerName.contains("no")) {
            //  Send req to get Providers List
            if (DeviceHelper.isNetworkAvailable()) {
                sendProvidersRequest();
            } else {
                Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Provider code/name already came with the intent
            TextView textView_provider = findViewById(R.id.tv_provider);
            textView_provider.setText("Provider Name: "+providerName);

            // Branches are fetched only on this path, since the request needs the intent's
            // provider id. The reply arrives asynchronously, so the branches array may still be
            // null while the user first types.
            sendBranchListRequest();
            // The required-field JSON also comes from the intent here, and it is parsed the same
            // way as in handleProvidersResponse.
            requiredFieldsJson = intent.getStringExtra("KEY_reqFields");
            if (AppConfig.isNotBlank(requiredFieldsJson)) {
                try {
                    JSONObject reqFieldsJsonObj = new JSONObject(requiredFieldsJson);

                    if (reqFieldsJsonObj.has("ac_name")) {
                        accNameRequired = reqFieldsJsonObj.getInt("ac_name");
                    }
                    if (reqFieldsJsonObj.has("area_name")) {
                        areaNameRequired = reqFieldsJsonObj.getInt("area_name");
                    }
                } catch (Throwable ex) {
                    System.out.println("Throwable =================>>> " + ex);
                }
                if (accNameRequired > 0) {
                    accNameLayout.setVisibility(View.VISIBLE);
                }
                if (areaNameRequired > 0) {
                    areaLayout.setVisibility(View.VISIBLE);

                    // The suggestion watcher is attached only when the area field is required and
                    // the provider came with the intent.
                    areaNameInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Suggestions are rebuilt on every change once more than two
                            // characters are typed. Shorter text leaves the last adapter in place.
                            if (areaNameInput.getText().toString().length() > 2) {
                                branchNames = new ArrayList();
                                // The first entry is always this fixed prompt, so the suggestion
                                // list is never empty, even when nothing matches.
                                branchNames.add("-->> Chose <<--");
                                // A JSON error from any branch entry drops this keystroke's update
                                // and keeps the previous suggestions.
                                try {
                                    if (branches!=null ) {
                                        for (int f = 0; f < branches.length(); f++) {
                                            // The match runs on each branch object's whole JSON
                                            // text, lowercased, so typed text found in any key or
                                            // value counts. Example: typing "dha" matches an entry
                                            // whose name is "Dhanmondi".
                                            if ( branches.getJSONObject(f).toString().toLowerCase().
                                                    contains(areaNameInput.getText().toString().toLowerCase())) {
                                                JSONObject valObj = branches.getJSONObject(f);
                                                String value = sanitize(valObj.getString("name"));
                                                String operator = sanitize(valObj.getString("opt_id"));
                                                String service = sanitize(valObj.getString("srv_id"));
                                                // An entry is offered only when its sanitized opt_id
                                                // and srv_id equal the current provider and service
                                                // ids as text, and its name is shown sanitized.
                                                if (operator.equals(String.valueOf(providerId)) &&
                                                        service.equals(String.valueOf(serviceId))) {
                                                    branchNames.add(value);
                                                }
                                            }
                                        }
                                    }
                                    if (branchNames!=null){
                                        String[] branchListString = (String[]) branchNames.toArray(new String[branchNames.size()]);
                                        System.out.println("branchListString ====>>> " + branchListString.length);
                                        // A fresh adapter replaces the previous one on each
                                        // keystroke that passes the length test.
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.mytextview, branchListString);
                                        areaNameInput.setAdapter(adapter);
                                    }
                                } catch(JSONException ex) {}
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable editable) {}
                    });
                }
            } else {
                accNameLayout.setVisibility(View.GONE);
                areaLayout.setVisibility(View.GONE);
            }
        }
    }

    //*********************************************************
    //  Regarding  Keypad
    //*********************************************************
    private void focusView(View view) {
        // Focus is requested first, and the window's soft input mode switches to always visible
        // only when focus was granted, so the keyboard opens for the field showing the error.
        if (view.requestFocus()) {
            getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * One instance is attached to each of the four main inputs in onCreate. Each keeps a reference
     * to the view it watches, and none of its callbacks changes the text or the form state.
     */
    private class ViewTextWatcher implements TextWatcher {
        private final View view;
        private ViewTextWatcher(View view) {
            this.view = view;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void afterTextChanged(Editable editable) {
            view.getId();
        }
    }

}
