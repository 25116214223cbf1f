/*
 * Collects a phone number, an amount and a transfer type for one service, prices the request from
 * locally stored rate data, confirms it with the user and posts it encrypted to the server.
 * onCreate reads the user from shared preferences and the service from the intent. It loads length
 * limits, saved numbers and types from ServiceDatabaseHelper, and builds either radio buttons or a
 * spinner for the types. The button, or Done on the amount keyboard, runs prepareTransaction,
 * which validates the input, finds the rate and total, and opens showConfirmDialog. That leads,
 * directly or through showPinDialog, to sendRequest, whose reply goes to handleResponse. These
 * steps share state through fields such as mobileNumber, amount, typeCode, pin, nid and
 * senderName, so each step must run after the one that sets them.
 */
package fendaRia.v725.tisyaplus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.ServiceDatabaseHelper;

public class req_MFS_Activity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private ServiceDatabaseHelper dbHelper;
    private DeviceHelper deviceHelper;
    private AesCrypto cipherHelper;
    private Toolbar toolbar;
    private TextInputLayout numberLayout;
    private TextInputLayout amountLayout;
    private EditText amountInput;
    private AutoCompleteTextView numberInput;
    /**
     * Read from column 4 of the service details in prepareTransaction; the value "3" skips the
     * prefix search and uses the general rate row.
     */
    private String serviceType= "";
    private int serviceId, lockStatus, userId, userLevel;
    private String brandName= "", serviceName= "", initialNumber= "", initialAmount= "", userName= "", mobileNumber, amount= "", nid= "",
            senderName= "", pin= "", matchedPrefix= "", selectedTypeName = "", typeCode = "", typeLabelText = "", rulesJson = "";
    private TextView typeLabel;
    private Button flexiButton;
    private ProgressDialog loadingDialog;
    private String encryptedData = "", configJson= "";
    private final String emptyValueA = "", emptyValueB = "";
    /**
     * minAmount and maxAmount are set from the rules JSON in prepareTransaction and keep their
     * last values between submits; minLength and maxLength are set from the config JSON in
     * onCreate, and an absent max_len leaves maxLength at 0.
     */
    private int minAmount, maxAmount, pinRequired = 0, nidRequired = 0, senderRequired = 0, minLength, maxLength, historyCount = 0, selectedTypeId;
    private String[] knownNumbers, prefixArray, historyNumbers;
    /**
     * Total cost shown in the confirm dialog, taken from the last rate row priced in
     * prepareTransaction.
     */
    private double totalPrice;
    private final List numberList= new ArrayList();
    private final List ratePrefixes= new ArrayList();
    private final List historyNumberList= new ArrayList();
    /**
     * typeIdList and typeNameList are filled together from the same cursor rows, so index i in one
     * matches index i in the other.
     */
    private final List typeIdList= new ArrayList();
    private final List typeNameList= new ArrayList();
    private LinearLayout radioLayout, springLayout;
    private RadioGroup typeRadioGroup;
    private Spinner typeSpinner;
    /**
     * Array copies of typeIdList and typeNameList; prepareTransaction maps the spinner position
     * back through them to a type id and label.
     */
    private Integer[] partnerIds;
    private String[] partnerNames;

    /**
     * Builds the screen in a fixed order: preferences and intent values first, because the tab and
     * toolbar use serviceName and brandName; then the database reads that set the length limits,
     * the suggestion list and the type choices; last the listeners and the keyboard focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_mfs_final);
        dbHelper = new ServiceDatabaseHelper(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading.....");
        loadingDialog.setCancelable(false);
        deviceHelper = new DeviceHelper(getApplicationContext());
        cipherHelper = new AesCrypto(getApplicationContext());
        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = preferences.getInt("KEY_id", 0);
        userName = preferences.getString("KEY_userName", null);
        userLevel = preferences.getInt("KEY_type", 0);
        brandName = preferences.getString("KEY_brand", null);
        lockStatus = preferences.getInt("KEY_lock", 0);
        Intent intent = getIntent();
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        initialNumber = intent.getStringExtra("KEY_number");
        initialAmount = intent.getStringExtra("KEY_amount");
        TabHost host = findViewById(R.id.tabHost);
        host.setup();
        TabHost.TabSpec specs1 = host.newTabSpec(serviceName);
        specs1.setContent(R.id.tab1);
        specs1.setIndicator(serviceName);
        host.addTab(specs1);
        TabHost.TabSpec spec6 = host.newTabSpec("Reports");
        spec6.setContent(R.id.tab2);
        spec6.setIndicator("Reports");
        host.addTab(spec6);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);
        ImageView imageViewSecure = toolbar.findViewById(R.id.image_view_secure);
        // KEY_lock equal to 1 picks the secure icon; any other value, including the default 0,
        // picks the other one.
        if (lockStatus == 1) {
            imageViewSecure.setImageResource(R.drawable.secure);
        } else {
            imageViewSecure.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // Up goes to ActivitySecond with the task cleared, so Back cannot return to this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(req_MFS_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        new HistoryMenu(req_MFS_Activity.this, AppConfig.getToken());
        new ServiceListView(req_MFS_Activity.this, AppConfig.getToken());
        typeLabel = findViewById(R.id.type_text);
        typeSpinner = findViewById(R.id.spinnerType);
        typeRadioGroup = findViewById(R.id.radio_group_banking_type);
        numberLayout = findViewById(R.id.input_layout_number);
        amountLayout = findViewById(R.id.input_layout_amount);
        numberInput = findViewById(R.id.input_number);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput = findViewById(R.id.input_amount);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        flexiButton = findViewById(R.id.btn_flexi);
        radioLayout = findViewById(R.id.layout_radio);
        springLayout = findViewById(R.id.layout_spring);
        numberInput.addTextChangedListener(new ViewTextWatcher(numberInput));
        amountInput.addTextChangedListener(new ViewTextWatcher(amountInput));
        // Only the first column of the last row read is kept as configJson; with no rows it stays
        // empty and the else branch sets minLength to 1.
        Cursor cursor1 = dbHelper.getServiceNsetByType(String.valueOf(serviceId));
        if (cursor1.getCount() > 0) {
            while (cursor1.moveToNext()) {
                configJson = cursor1.getString(0);
            }
        }
        // A config of four characters or fewer, such as "{}", counts as none. A missing min_len
        // gives 1, a missing max_len leaves maxLength at 0, and a parse error leaves both at the
        // values they held.
        if(configJson.length() > 4) {
            try {
                JSONObject jsonObject = new JSONObject(configJson);
                if (jsonObject.has("min_len")) {
                    minLength = jsonObject.getInt("min_len");
                }else {
                    minLength = 1;
                }
                if (jsonObject.has("max_len")) {
                    maxLength = jsonObject.getInt("max_len");
                }
            } catch (Throwable tx) {
            }
        }else{
            minLength = 1;
        }
        // The fields are prefilled only when the passed number is longer than 8 characters; the
        // amount is copied along with it.
        if(initialNumber.length() > 8){
            numberInput.setText(initialNumber);
            amountInput.setText(initialAmount);
        }
        // Saved numbers feed the autocomplete, which starts suggesting after 5 typed characters;
        // knownNumbers also lets handleResponse find the sent number before reinserting it.
        Cursor cursor = dbHelper.getNumbers();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                numberList.add(name);
            }
            String[] nameArray = (String[]) numberList.toArray(new String[numberList.size()]);
            if(nameArray != null) {
                knownNumbers = nameArray;
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(req_MFS_Activity.this,
                        android.R.layout.select_dialog_item, nameArray);
                numberInput.setThreshold(5);
                numberInput.setAdapter(adapter);
            }
        }
        System.out.println("req_MFS_Activity previousMobileNumber1 ======>>>>>> "+ knownNumbers);
        System.out.println("driveAmountRecyclerView previousMobileNumber1 ======>>>>>> "+ knownNumbers);
        typeIdList.clear();
        typeNameList.clear();
        // Types come from getModesByService: column 0 is the id and column 1 the label.
        Cursor cursor5 = dbHelper.getModesByService(String.valueOf(serviceId));
        if (cursor5.getCount() > 0) {
            while (cursor5.moveToNext()) {
                int type_id = cursor5.getInt(0);
                String type_name = cursor5.getString(1);
                typeIdList.add(type_id);
                typeNameList.add(type_name);
            }
        }
        // One to three types become radio buttons and more than three a spinner. With none,
        // neither is filled, and prepareTransaction stops at "Please Select Type." because no
        // radio button is checked.
        if (typeIdList.size() > 0 && typeIdList.size() < 4) {
            partnerIds = (Integer[]) typeIdList.toArray(new Integer[typeIdList.size()]);
            partnerNames = (String[]) typeNameList.toArray(new String[typeNameList.size()]);
            for (int i = 0; i < partnerIds.length; i++) {
                RadioButton radioButton = new RadioButton(this);
                // The type id doubles as the view id, so getCheckedRadioButtonId in
                // prepareTransaction returns the type id directly; the type with id 1 starts
                // checked.
                radioButton.setId(partnerIds[i]);
                radioButton.setText(partnerNames[i]);
                radioButton.setChecked(partnerIds[i].intValue() == 1);
                // A single type is checked and disabled, so it stays selected.
                if (partnerIds.length == 1) {
                    radioButton.setChecked(true);
                    radioButton.setEnabled(false);
                }
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 20, 0);
                typeRadioGroup.addView(radioButton, params);
            }
        }else if (typeIdList.size() > 3) {
            partnerIds = (Integer[]) typeIdList.toArray(new Integer[typeIdList.size()]);
            partnerNames = (String[]) typeNameList.toArray(new String[typeNameList.size()]);
            radioLayout.setVisibility(View.GONE);
            springLayout.setVisibility(View.VISIBLE);
            typeLabel.setText("Select Partner : ");
            // The listener methods are empty; the chosen item is read later through
            // getSelectedItemPosition when the button is pressed.
            typeSpinner.setOnItemSelectedListener(req_MFS_Activity.this);
            //บันทึก String Array ลงในตัวแปร Adapter ทำการปรับรูปแบบของ สไปเนอร์
            ArrayAdapter<String> adapter = new ArrayAdapter<>(req_MFS_Activity.this, android.R.layout.simple_spinner_item, partnerNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //รูปแบบของ Drop-down
            typeSpinner.setAdapter(adapter);
        }
        // Shows the current length under the number field on every edit: helper text ending "Looks
        // good!" when minLength <= length <= maxLength, otherwise an error. Example with both
        // limits at 11: 10 digits show the error "Count: 10", while 11 digits show the helper
        // text.
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String number = numberInput.getText().toString();
                int count1 = number.length();
                numberLayout.setError("Count: " + count1);
                if (count1 <= maxLength && count1 >= minLength) {
                    numberLayout.setError(null);
                    numberLayout.setHelperText("Count: "+ count1 + " Looks good!");
                } else {
                    numberLayout.setHelperText(null);
                    numberLayout.setError("Count: "+count1);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                String number = numberInput.getText().toString();
                int count1 = number.length();
                numberLayout.setError("Count: " + count1);
                if (count1 <= maxLength && count1 >= minLength) {
                    numberLayout.setError(null);
                    numberLayout.setHelperText("Count: "+ count1 + " Looks good!");
                } else {
                    numberLayout.setHelperText(null);
                    numberLayout.setError("Count: "+count1);
                }
            }
        });

        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the amount keyboard runs the same path as tapping the button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    flexiButton.performClick();
                    return true; // Consume the event
                }
                return false;
            }
        });
        // Network is checked here and again before sending. The rate lookup in prepareTransaction
        // is local, but the request in sendRequest is not.
        flexiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Check if Internet present
                if (DeviceHelper.isNetworkAvailable()) {
                    prepareTransaction();
                } else {
                    // Internet Connection is not present
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Focus goes to the number field at once, and the soft keyboard is requested 100 ms later
        // through a handler on the main thread.
        numberInput.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(numberInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    /**
     * With minAmount above 0, a blank amount counts as 0 and passes, while a value above maxAmount
     * fails. With minAmount 0 or less, only blankness is checked and maxAmount is not used.
     * Example: max 25000 and amount 30000 show "Maximum Amount 25000" and return false.
     */
    private boolean validateMaxAmount() {
        int amountA = 0;
        if (minAmount > 0) {
            if (AppConfig.isNotBlank(amountInput.getText().toString().trim())) {
                amountA = Integer.parseInt(amountInput.getText().toString());
            }
            if (amountA <= maxAmount) {
                amountLayout.setErrorEnabled(false);
            } else {
                amountLayout.setError("Maximum Amount " + maxAmount);
                focusAndShowKeyboard(amountInput);
                return false;
            }
        }else {
            if (AppConfig.isNotBlank(amountInput.getText().toString().trim())) {
                return true;
            } else {
                amountLayout.setError("Enter valid Amount");
                focusAndShowKeyboard(amountInput);
                return false;
            }
        }
        return true;
    }
    /**
     * Runs only when maxLength is above 0, so a config without max_len puts no upper limit on the
     * length here.
     */
    private boolean validateNumberMaxLength() {
        if (maxLength > 0) {
            if (numberInput.getText().toString().length() > maxLength) {
                numberLayout.setError("Maximum " + maxLength + " digit");
                focusAndShowKeyboard(numberInput);
                return false;
            } else {
                numberLayout.setErrorEnabled(false);
            }
        }
        return true;
    }
    /**
     * With minAmount above 0, a blank amount counts as 0 and so fails. With minAmount 0 or less,
     * the amount must be non-blank and above 0. Example: min 50 and amount 20 show "Minimum Amount
     * 50" and return false.
     */
    private boolean validateMinAmount() {
        int amountA = 0;
        if (minAmount > 0) {
            if (AppConfig.isNotBlank(amountInput.getText().toString().trim())) {
                amountA = Integer.parseInt(amountInput.getText().toString());
            }
            if (amountA >= minAmount) {
                amountLayout.setErrorEnabled(false);
            } else {
                amountLayout.setError("Minimum Amount " + minAmount);
                focusAndShowKeyboard(amountInput);
                return false;
            }
        } else {
            if (AppConfig.isNotBlank(amountInput.getText().toString().trim()) && Integer.parseInt(amountInput.getText().toString()) > 0) {
                return true;
            }else {
                amountLayout.setError("Enter valid Amount");
                focusAndShowKeyboard(amountInput);
                return false;
            }
        }
        return true;
    }
    private boolean validateNumberMinLength() {
        if (numberInput.getText().toString().length() < minLength) {
            numberLayout.setError("Minimum " + minLength + " digit");
            focusAndShowKeyboard(numberInput);
            return false;
        } else {
            numberLayout.setErrorEnabled(false);
        }
        return true;
    }
    /**
     * Decrypts the reply, parses it as JSON and branches on the integer success field; the message
     * shown comes from the "error" key in both branches. Any decryption or parse exception ends in
     * the "Server Response Error.." toast.
     */
    private void handleResponse(String response) {
        int success;
        try {
            String decryptedResponse = AesCrypto.decrypt(response);
            JSONObject jsonObject = new JSONObject(decryptedResponse);
            success = jsonObject.getInt("success");
            if (success == 1) {
                String message = jsonObject.getString("error");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                // Deletes the sent number if it was among the numbers loaded in onCreate, so the
                // insert below puts it back as a fresh entry rather than a second one.
                if(knownNumbers != null) {
                    for (String singleNumber : knownNumbers) {
                        if (singleNumber.equals(mobileNumber)) {
                            dbHelper.deleteNumber(singleNumber);
                        }
                    }
                }
                Cursor cursor = dbHelper.getNumbers();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(0);
                        historyNumberList.add(name);
                    }
                    historyNumbers = (String[]) historyNumberList.toArray(new String[historyNumberList.size()]);
                    historyCount = historyNumbers.length;
                }
                System.out.println("req_MFS_Activity totalPreviousMobileNumber2 ======>>>>>> "+ historyCount);
                System.out.println("driveAmountRecyclerView previousMobileNumber1 ======>>>>>> "+ knownNumbers);
                // Once more than 500 numbers are counted, the first row returned by getNumbers is
                // deleted before the new number is added.
                if (historyCount > 500) {
                    dbHelper.deleteNumber(historyNumbers[0]);
                }
                dbHelper.insertNumber(mobileNumber);
                // On success the screen returns to ActivitySecond with the task cleared.
                Intent intent = new Intent(this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                String message = jsonObject.getString("error");
                // Any success code other than 1 goes to AppConfig.handleHttpError along with the
                // message.
                AppConfig.handleHttpError(success, message);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The soft input mode is changed only when the view actually takes focus.
     */
    private void focusAndShowKeyboard(View view) {
        if(view.requestFocus()){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Builds the parameter map from the fields set by prepareTransaction and the dialogs. It
     * encrypts the map's toString form (for a HashMap, "{key=value, ...}" in no fixed order) and
     * posts it as the single KEY_DATA value. If encryption throws, nothing is sent and no message
     * is shown.
     */
    private void sendRequest() {
        Map paramsMap = new HashMap();
        paramsMap.put("KEY_USERID", String.valueOf(userId));
        // KEY_USERNAME carries AppConfig's user name, not the stored one.
        paramsMap.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        paramsMap.put("KEY_USERLEVEL", String.valueOf(userLevel));
        paramsMap.put("KEY_SERVICE", String.valueOf(serviceId));
        paramsMap.put("KEY_NUMBER", mobileNumber);
        paramsMap.put("KEY_AMOUNT", amount);
        paramsMap.put("KEY_TYPE", typeCode);
        // KEY_COUNTRY and KEY_OPERATOR carry the same "-2" values that prepareTransaction passes
        // to getRateDetails.
        paramsMap.put("KEY_COUNTRY", "-2");
        paramsMap.put("KEY_OPERATOR", "-2");
        paramsMap.put("KEY_PIN", pin);
        paramsMap.put("KEY_NID", nid);
        paramsMap.put("KEY_SENDER", senderName);
        try {
            encryptedData = AesCrypto.encrypt(paramsMap.toString());
        }catch (Exception e){
            return;
        }
        // The progress dialog appears only after encryption succeeds, and each callback dismisses
        // it before doing anything else.
        loadingDialog.show();
        String url = AppConfig.getServerUrl()+ "/request";
        Map<String, Object> params = new HashMap<>();
        params.put("KEY_DATA", encryptedData);
        ApiClient.getInstance(req_MFS_Activity.this).postRequest(url, params, response -> {
            loadingDialog.dismiss();
            handleResponse(response);
        }, error -> {
            loadingDialog.dismiss();
            Toast.makeText(req_MFS_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }
    private class ViewTextWatcher implements TextWatcher {
        private final View view;
        private ViewTextWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                case R.id.input_number:
                    break;
                case R.id.input_amount:
                    break;
            }
        }
    }
    /**
     * Shows the values set by prepareTransaction, with totalPrice as the cost. When a PIN, NID or
     * sender is required, the confirm button reads "Next" and opens showPinDialog instead of
     * sending. The dialog is not cancelable, so only its two buttons close it.
     */
    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(req_MFS_Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog1);
        dialog.setCancelable(false);
        dialog.show();
        TextView service = dialog.findViewById(R.id.textView);
        TextView number = dialog.findViewById(R.id.text_number);
        TextView amount1 = dialog.findViewById(R.id.text_amount);
        TextView type = dialog.findViewById(R.id.text_type);
        TextView charge = dialog.findViewById(R.id.text_cost);
        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        service.setText(serviceName);
        number.setText(mobileNumber);
        amount1.setText(amount);
        type.setText(typeLabelText);
        charge.setText(String.valueOf(totalPrice));
        if (pinRequired == 1 || nidRequired == 1 || senderRequired == 1) {
            btn_confirm.setText("Next");
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (pinRequired == 1 || nidRequired == 1 || senderRequired == 1) {
                    showPinDialog();
                } else {
                    // Check if Internet present Or Not
                    if (DeviceHelper.isNetworkAvailable()) {
                        sendRequest();
                    } else {
                        // Internet Connection is not present
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Only the rows that apply are made visible: the PIN row when pinRequired is 1, and the NID
     * and sender rows only when the amount is also above 4999, so 5000 shows them and 4999 does
     * not. Confirm copies just those fields into pin, nid and senderName before sending.
     */
    private void showPinDialog() {
        final Dialog dialog = new Dialog(req_MFS_Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog2);
        dialog.setCancelable(false);
        dialog.show();
        LinearLayout ll_pin = dialog.findViewById(R.id.ll_pin);
        LinearLayout ll_v_id = dialog.findViewById(R.id.ll_v_id);
        LinearLayout ll_sender_name = dialog.findViewById(R.id.ll_sender_name);
        EditText input_pin = dialog.findViewById(R.id.et_pinRequired);
        EditText input_nid = dialog.findViewById(R.id.et_NID);
        EditText input_sender = dialog.findViewById(R.id.et_NID_name);
        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        input_pin.setInputType(InputType.TYPE_CLASS_NUMBER);
        // DigitsKeyListener with sign and decimal both off limits PIN and NID input to the digits
        // 0 to 9.
        input_pin.setKeyListener(DigitsKeyListener.getInstance(false, false));
        input_nid.setInputType(InputType.TYPE_CLASS_NUMBER);
        input_nid.setKeyListener(DigitsKeyListener.getInstance(false, false));
        input_pin.requestFocus();
        // amount has already passed the validators as a number; amountA is effectively final, so
        // the click listener below can use it.
        int amountA = Integer.parseInt(amount);
        if (pinRequired == 1) {
            ll_pin.setVisibility(View.VISIBLE);
        }
        if (amountA > 4999 & nidRequired == 1) {
            ll_v_id.setVisibility(View.VISIBLE);
        }
        if (amountA > 4999 & senderRequired == 1) {
            ll_sender_name.setVisibility(View.VISIBLE);
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pinRequired == 1) {
                    pin = input_pin.getText().toString();
                }
                if (amountA > 4999 & nidRequired == 1) {
                    nid = input_nid.getText().toString();
                }
                if (amountA > 4999 & senderRequired == 1) {
                    senderName = input_sender.getText().toString();
                }
                dialog.dismiss();
                // Check if Internet present
                if (DeviceHelper.isNetworkAvailable()) {
                    sendRequest();
                } else {
                    // Internet Connection is not present
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Runs the submit in order: load the service details, resolve the chosen type, read the amount
     * limits for that type, validate, find the longest saved prefix of the number, price the
     * request and show the confirm dialog. Any failing step shows a toast or a field error and
     * returns early.
     */
    private void prepareTransaction() {
        // Only the last row read sets the pin, NID and sender flags, the rules and the service
        // type. When there are no rows the toast is shown and nothing is priced.
        Cursor cursor = dbHelper.getServiceDetailsByType(String.valueOf(serviceId));
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                pinRequired = cursor.getInt(0);
                nidRequired = cursor.getInt(1);
                senderRequired = cursor.getInt(2);
                rulesJson = cursor.getString(3);
                serviceType = cursor.getString(4);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_LONG).show();
            return;
        }
        // More than three types means the spinner was built, so its position indexes straight into
        // partnerIds and partnerNames.
        if(typeIdList.size() > 3){
            int position = typeSpinner.getSelectedItemPosition();
            selectedTypeId = partnerIds[position];
            selectedTypeName = partnerNames[position];
            typeCode = String.valueOf(selectedTypeId);
            typeLabelText = selectedTypeName;
        }else {
            // If no radio button is checked this returns -1, and the user is asked to pick one.
            selectedTypeId = typeRadioGroup.getCheckedRadioButtonId();
            if (selectedTypeId == -1) {
                Toast.makeText(getApplicationContext(), "Please Select Type.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The checked button is found by the type id it was given as its view id, and its text
            // becomes the label shown in the confirm dialog.
            RadioButton radioButton = (RadioButton) radioLayout.findViewById(selectedTypeId);
            selectedTypeName = radioButton.getText().toString();
            typeCode = String.valueOf(selectedTypeId);
            typeLabelText = selectedTypeName;
        }
        // Rules are a JSON object keyed by type id, each entry holding min and max; the "-1" entry
        // is used only when the chosen type has none. Example: {"2":{"min":50,"max":25000}} with
        // type 2 gives minAmount 50 and maxAmount 25000. An entry lacking min or max leaves both
        // limits unchanged.
        if (rulesJson.length() > 4) {
            try {
                JSONObject jsonObject = new JSONObject(rulesJson);
                if (jsonObject.has(String.valueOf(selectedTypeId))) {
                    JSONObject jsonObject1 = jsonObject.optJSONObject(String.valueOf(selectedTypeId));
                    if (jsonObject1.has("min") && jsonObject1.has("max")) {
                        minAmount = jsonObject1.getInt("min");
                        maxAmount = jsonObject1.getInt("max");
                    }
                } else if (jsonObject.has("-1")) {
                    JSONObject jsonObject2 = jsonObject.optJSONObject("-1");
                    if (jsonObject2.has("min") && jsonObject2.has("max")) {
                        minAmount = jsonObject2.getInt("min");
                        maxAmount = jsonObject2.getInt("max");
                    }
                }
            } catch (Throwable tx) {
                System.out.println("Throwable =================>>> "+ tx);
            }
        }
        // The checks short-circuit in order, lengths before amounts, so only the first failure
        // sets its error and takes focus.
        if (!validateNumberMinLength() || !validateNumberMaxLength() || !validateMinAmount() || !validateMaxAmount()) {
            return;
        }else {
            System.out.println(" <<<============= Else Part ================>>> ");
            mobileNumber = numberInput.getText().toString();
            amount = amountInput.getText().toString();
            // Both branches start from the general rate row "-1"; only other service types then
            // search for a better prefix.
            if (serviceType.equals("3")) {
                matchedPrefix = "-1";
            } else {
                matchedPrefix = "-1";
                // Prefixes are looked up for this service and the chosen type code, and the search
                // runs only when at least one is found.
                Cursor cursor1 = dbHelper.getRatePrefixes(String.valueOf(serviceId), typeCode);
                if (cursor1.getCount() > 0) {
                    // ratePrefixes is a field: prefixes of earlier submits are dropped first.
                    ratePrefixes.clear();
                    while (cursor1.moveToNext()) {
                        String prefix1 = cursor1.getString(0);
                        ratePrefixes.add(prefix1);
                    }
                    prefixArray = (String[]) ratePrefixes.toArray(new String[ratePrefixes.size()]);
                    // Drop the last digit step by step until a known prefix matches
                    int length = mobileNumber.length();
                    // Example: number 12345678 with a saved prefix 123 is tried as 1234567, then
                    // 123456, and so on until 123 matches; the full number itself is never
                    // compared, because a character is dropped before the first check.
                    String txt = mobileNumber;
                    boolean isMatched = false;
                    // The loop runs length times and removes one character per pass, so txt ends
                    // at "" and deleteCharAt is never called on an empty builder. If nothing
                    // matches, the general rate row ("-1") set above stands.
                    for (int i = 0; i < length; i++) {
                        if (isMatched == false) {
                            StringBuilder strBuilder = new StringBuilder(txt);
                            txt = strBuilder.deleteCharAt(strBuilder.length() - 1).toString();
                            for (int j = 0; j < prefixArray.length; j++) {
                                if (prefixArray[j].equals(txt)) {
                                    matchedPrefix = txt;
                                    isMatched = true;
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            // Rate rows are looked up by service, type code, matched prefix and the fixed "-2"
            // pair. With no row the user sees "Rate Not Available." and no dialog opens.
            final Cursor cursor3 = dbHelper.getRateDetails(String.valueOf(serviceId), typeCode, matchedPrefix, "-2", "-2");
            if (cursor3.getCount() > 0) {
                double com = 0.0;
                while (cursor3.moveToNext()) {
                    double margin = cursor3.getDouble(0);
                    double commISP = cursor3.getDouble(1);
                    double commSep = cursor3.getDouble(2);
                    int status = cursor3.getInt(3);
                    double minCommission = cursor3.getDouble(4);
                    double maxCommission = cursor3.getDouble(5);
                    double minCharge = cursor3.getDouble(6);
                    double maxCharge = cursor3.getDouble(7);
                    // Only the values from the last rate row survive, because totalPrice is
                    // overwritten on every pass. Example: margin 1 and amount 1000 give com 1000;
                    // commISP 2 gives 20, and a minCommission of 25 raises it to 25; commSep 1
                    // gives 10; the result is 1000 - 25 + 10 = 985.
                    com = margin * Integer.parseInt(amount);
                    double comm_ISP = (com * commISP) / 100;
                    // minCommission and maxCommission are a floor and a ceiling for the ISP part.
                    // Each bound applies only when it is above zero, so 0 means no limit on that side.
                    if (minCommission > 0 && comm_ISP < minCommission) {
                        comm_ISP = minCommission;
                    }
                    if (maxCommission > 0 && comm_ISP > maxCommission) {
                        comm_ISP = maxCommission;
                    }
                    double comm_SEP = (com * commSep) / 100;
                    // minCharge and maxCharge work the same way for the SEP part: minCharge raises
                    // it to a floor and maxCharge caps it, and a value of 0 turns that bound off.
                    if (minCharge > 0 && comm_SEP < minCharge) {
                        comm_SEP = minCharge;
                    }
                    if (maxCharge > 0 && comm_SEP > maxCharge) {
                        comm_SEP = maxCharge;
                    }
                    // The ISP part lowers the total and the SEP part raises it, each after its own
                    // floor and ceiling have been applied.
                    com = com - comm_ISP + comm_SEP;
                    totalPrice = com;
                }
                showConfirmDialog();
            } else {
                Toast.makeText(getApplicationContext(), "Rate Not Available.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
