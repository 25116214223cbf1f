/*
 * Shows a flight ticket request form and sends it to the server. User data comes from the "MyPref"
 * preferences, the service and provider come from the intent, and the service's pin, NID and
 * sender-name flags come from the local database. The airport list is fetched once, and each
 * keystroke in the from or to field filters it locally into autocomplete suggestions. On submit,
 * validateAndConfirm checks the provider and the fields and copies the inputs into fields. A
 * confirmation dialog, and when a flag is set a pin dialog, then lead to submitTicketRequest,
 * whose reply returns the user to ActivitySecond with a cleared task. The dialogs and the request
 * read the copied fields, so the copy must happen first.
 */
package fendaRia.v725.tisyaplus;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
 * Fields such as flyFrom, flyDate and whatsAppNumber are copies of the inputs, taken by
 * validateAndConfirm. The dialogs and submitTicketRequest read these copies and not the live
 * views, so an edit made after confirmation is not sent.
 */
public class req_TKT_final_Activity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private Button ticketRequestButton;

    private EditText whatsAppInput, fromDateInput, returnDateInput;
    private AutoCompleteTextView flyFromInput, flyToInput;

    /**
     * pinRequired, vIdRequired and senderNameRequired hold 1 when the service needs that extra
     * input; any other value counts as not needed. They stay 0 when the database has no row for
     * the service. A lockStatus of 1 selects the secure toolbar icon.
     */
    private int serviceId, userType, userId,pinRequired, vIdRequired, senderNameRequired,lockStatus;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * Both date pickers share and overwrite these fields each time one opens; they only carry
     * today's date into the dialog constructor and the chosen parts into the field text.
     */
    private int monthOfYear, dayOfMonth, pickerYear;
    private String monthText, dayText, yearText;
    /**
     * pin, nid and senderName start as empty strings, so a request for a service that does not
     * need them sends empty values for those keys.
     */
    private String flyDate = "", returnDate = "", userName = "",
            serviceName = "", providerId = "", providerName = "",brand = "",whatsAppNumber = "",senderName = "",nid = "",pin = "",encryptedTicketData = "",flyFrom = "",flyTo = "";
    private String emptyFieldOne="", emptyFieldTwo="", emptyFieldThree="";

    /**
     * Stays null until loadAirports stores a successful reply; both airport filters check for null
     * before reading it.
     */
    private JSONArray airportList=null;

    private ProgressDialog progressDialog;

    private TextInputLayout whatsAppLayout, flyFromLayout, flyToLayout, fromDateLayout, returnDateLayout;
    private DeviceHelper deviceHelper;
    private AesCrypto cryptoUtil;
    private ServiceDatabaseHelper dbHelper;
    // Declaring Your View and Variables
    private Toolbar toolbar;

    /**
     * Replaced with a new list on each filter run, and the placeholder entry is always at index 0.
     */
    private List airportSuggestions=new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_ticket_stage_final);

        dbHelper = new ServiceDatabaseHelper(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        deviceHelper = new DeviceHelper(getApplicationContext());
        cryptoUtil = new AesCrypto(getApplicationContext());
        //get user's data
        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        // A missing preference gives 0 for the int keys and null for userName and brand.
        userId = prefs.getInt("KEY_id", 0);
        userName = prefs.getString("KEY_userName", null);
        userType = prefs.getInt("KEY_type", 0);
        brand=prefs.getString("KEY_brand", null);
        lockStatus=prefs.getInt("KEY_lock", 0);
        // getting data from the intent
        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent; the value is used as the database key and as
        // KEY_SERVICE in both requests.
        serviceId = intent.getIntExtra("KEY_serviceId",0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        // Either provider value may be the marker "no", which means no provider was chosen; see
        // the check further down in onCreate.
        providerId = intent.getStringExtra("KEY_providerId");
        providerName = intent.getStringExtra("KEY_providerName");
        //*******************************************************************************************
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        // A TabHost found with findViewById must be set up before any tab is added, or addTab
        // fails.
        tabHost.setup();

        // The first tab uses serviceName as both its tag and its label.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(serviceName);
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(serviceName);
        tabHost.addTab(tabSpec);

        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("Reports");
        tabSpec2.setContent(R.id.tab2);
        tabSpec2.setIndicator("Reports");
        tabHost.addTab(tabSpec2);
        //******************************************************************************************
        //------set Custom toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        // Lock status icon
        ImageView lockIcon = (ImageView) toolbar.findViewById(R.id.image_view_secure);
        // Only the value 1 counts as locked; 0 (the default) and any other value show the
        // unsecured icon.
        if(lockStatus==1){
            lockIcon.setImageResource(R.drawable.secure);
        }else{
            lockIcon.setImageResource(R.drawable.no_security);
        }
        //showing the back button in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // Adding Menu button Listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(req_TKT_final_Activity.this, ActivitySecond.class);
                // NEW_TASK together with CLEAR_TASK removes this screen from the back stack, so
                // Back does not return to the form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        //----------
        whatsAppLayout = (TextInputLayout) findViewById(R.id.input_layout_whats_app);
        flyFromLayout = (TextInputLayout) findViewById(R.id.input_layout_fly_from);
        flyToLayout = (TextInputLayout) findViewById(R.id.input_layout_fly_to);
        fromDateLayout = (TextInputLayout) findViewById(R.id.input_layout_from_date);
        returnDateLayout = (TextInputLayout) findViewById(R.id.input_layout_return_date);
        flyFromInput = (AutoCompleteTextView) findViewById(R.id.input_fly_from);
        flyToInput = (AutoCompleteTextView) findViewById(R.id.input_fly_to);
        fromDateInput = (EditText) findViewById(R.id.input_from_date);
        returnDateInput = (EditText) findViewById(R.id.input_return_date);
        whatsAppInput = (EditText) findViewById(R.id.input_whats_app);
        ticketRequestButton = (Button) findViewById(R.id.btn_ticket_request);

        flyFromInput.addTextChangedListener(new ViewIdWatcher(flyFromInput));
        flyToInput.addTextChangedListener(new ViewIdWatcher(flyToInput));
        whatsAppInput.addTextChangedListener(new ViewIdWatcher(whatsAppInput));

        //********************************************
        //set Focus Input Field to Number Only.
        //****************************************
        whatsAppInput.setKeyListener(DigitsKeyListener.getInstance(false,false));
        //***************************************************************

        HistoryMenu menu = new HistoryMenu(req_TKT_final_Activity.this, AppConfig.getToken());
        ServiceListView listView = new ServiceListView(req_TKT_final_Activity.this, AppConfig.getToken());

        // Columns 0, 1 and 2 hold the pin, NID and sender-name flags. With several rows, the last
        // row's values win. With none, a toast is shown but the screen stays open with all flags
        // at 0, so no extra input is asked for.
        Cursor cursor = dbHelper.getServiceDetailsByType(String.valueOf(serviceId));
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                pinRequired = cursor.getInt(0);
                vIdRequired = cursor.getInt(1);
                senderNameRequired = cursor.getInt(2);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_LONG).show();
        }

        // The request is sent with an empty KEY_CITY. The reply is kept in airportList, and the
        // text watchers below filter it locally without any further request.
        fetchAirports("");

        whatsAppInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // The keyboard's Done action goes through the same click handler, so the network
                // check and the validation apply to it as well.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    ticketRequestButton.performClick();
                    return true;
                }
                return false;
            }
        });

        ticketRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs before validation, so an offline user gets only the toast
                // and no field errors.
                if (DeviceHelper.isNetworkAvailable()) {
                    validateAndConfirm();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The provider label is set only when both intent values differ from "no". Otherwise the
        // providers are fetched when online; when offline, providerId stays "no" and
        // validateAndConfirm answers "No Provider.".
        if (!providerId.equals("no") && !providerName.equals("no")) {
            TextView tv_provider = (TextView) findViewById(R.id.tv_provider);
            tv_provider.setText("Provider Name: " + providerName);
        } else if (DeviceHelper.isNetworkAvailable()) {
            // No provider chosen yet: the providers are fetched, as in req_billPay_Final_Activity
            fetchProviders();
        }

        flyFromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering starts at the third character. Typing "da" leaves the suggestions as
                // they are; typing "dac" keeps every entry whose name, city or state contains
                // "dac", ignoring case.
                if (flyFromInput.getText().toString().length() > 2) {
                    airportSuggestions = new ArrayList();
                    // The placeholder text always comes first, ahead of the matching entries.
                    airportSuggestions.add("-->> Chose <<--");
                    try {
                        if (airportList!=null){
                            for (int i=0;i<airportList.length();i++){
                                JSONObject jsonObject=airportList.getJSONObject(i);
                                // getString throws when an entry lacks name, city or state. The
                                // catch below then drops the list built so far, and the adapter
                                // from the previous keystroke stays in place.
                                if (jsonObject.getString("name").toLowerCase().contains(flyFromInput.getText().toString().toLowerCase())||
                                        jsonObject.getString("city").toLowerCase().contains(flyFromInput.getText().toString().toLowerCase())||
                                        jsonObject.getString("state").toLowerCase().contains(flyFromInput.getText().toString().toLowerCase())){
                                    System.out.println(airportList.getJSONObject(i).toString().toLowerCase());
                                    // Each suggestion is the cleaned name plus " - " plus the
                                    // cleaned state; the city is used for matching but is not
                                    // shown.
                                    airportSuggestions.add(sanitizeAirportName(jsonObject.getString("name"))+
                                            " - "+sanitizeAirportName(jsonObject.getString("state")));
                                }
                            }
                        }

                        System.out.println("airPortList ====>>> " + airportSuggestions);

                        if (airportSuggestions!=null) {
                            String[] airportListString = (String[]) airportSuggestions.toArray(new String[airportSuggestions.size()]);

                            System.out.println("airPortListString ====>>> " + airportListString.length);
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.mytextview, airportListString);
                            // This watcher sets an adapter even when airportList is still null,
                            // and that adapter then holds only the placeholder.
                            flyFromInput.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        flyToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (flyToInput.getText().toString().length() > 2) {
                    airportSuggestions = new ArrayList();
                    airportSuggestions.add("-->> Chose <<--");
                    System.out.println("et_fly_from.getText().toString() ====>>> " + flyToInput.getText().toString());
                    try {
                        // Unlike the from watcher, this one replaces the adapter only once
                        // airportList is loaded; before that, the previous adapter stays.
                        if (airportList!=null) {
                            for (int i = 0; i < airportList.length(); i++) {
                                JSONObject jsonObject = airportList.getJSONObject(i);
                                if (jsonObject.getString("name").toLowerCase().contains(flyToInput.getText().toString().toLowerCase()) ||
                                        jsonObject.getString("city").toLowerCase().contains(flyToInput.getText().toString().toLowerCase()) ||
                                        jsonObject.getString("state").toLowerCase().contains(flyToInput.getText().toString().toLowerCase())) {
                                    System.out.println(airportList.getJSONObject(i).toString().toLowerCase());
                                    airportSuggestions.add(sanitizeAirportName(jsonObject.getString("name")) +
                                            " - " + sanitizeAirportName(jsonObject.getString("state")));
                                }
                            }

                            System.out.println("airPortList ====>>> " + airportSuggestions);

                            if (airportSuggestions!=null) {
                                String[] airportListString = (String[]) airportSuggestions.toArray(new String[airportSuggestions.size()]);

                                System.out.println("airPortListString ====>>> " + airportListString.length);
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.mytextview, airportListString);
                                flyToInput.setAdapter(adapter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The picker opens when the field gains focus, not on every tap, so tapping a field that
        // already has focus does not reopen it.
        fromDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showFromDatePicker();
                }
            }
        });

        returnDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showReturnDatePicker();
                }
            }
        });

        // Both dates default to today in yyyy-MM-dd, the same pattern the pickers write. This way
        // untouched date fields still pass validation and are sent in one format.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        flyDate = dateFormat.format(new Date());
        returnDate = dateFormat.format(new Date());
        fromDateInput.setText(flyDate);
        returnDateInput.setText(returnDate);
    }

    /**
     * Closes the screen without sending anything.
     */
    public void cancel_ticket_request(View view){
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /*************************** Load Airport List form Server ****************************************/
    private void loadAirports(String responseBody) {
        // The reply must carry an integer "success". Only 1 stores the "airportList" array; any
        // other value passes the "error" text to AppConfig.handleHttpError. A parse failure or a
        // missing key shows a toast, and airportList keeps its earlier value.
        try {
            JSONObject object = new JSONObject(responseBody);
            int success = object.getInt("success");
            if (success == 1) {
                airportList = object.getJSONArray("airportList");
                System.out.println("jsonArrayAirport =====>>>> " + airportList);
            } else {
                String error_message = object.getString("error");
                AppConfig.handleHttpError(success, error_message);
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    /*************************** Request Airport List *********************************/
    private void fetchAirports(final String text) {
        // The dialog is not cancelable, so the screen is blocked until one of the two callbacks
        // dismisses it.
        progressDialog.show();
        // The endpoint path is appended to the base returned by AppConfig.getServerUrl().
        String url = AppConfig.getServerUrl() + "/getAirportList";
        Map<String, String> params = new HashMap<String, String>();
        // The text argument is sent as KEY_CITY; the only call, in onCreate, passes an empty
        // string.
        params.put("KEY_CITY", text);

        ApiClient.getInstance(this).postRequest(url, params,
                response -> {
                    progressDialog.dismiss();
                    loadAirports(response);
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(req_TKT_final_Activity.this,error.toString(),Toast.LENGTH_SHORT).show();
                });
    }

    /*************************** Request Providers when none came with the intent ***************/
    private void fetchProviders() {
        // The map's toString form, such as {KEY_SERVICE=3, KEY_USERID=5, ...} in HashMap order, is
        // the text that gets encrypted and sent under KEY_DATA.
        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_USERID", String.valueOf(userId));
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        Map<String, String> body = new HashMap<String, String>();
        try {
            body.put("KEY_DATA", AesCrypto.encrypt(params.toString()));
        } catch (Exception ex) {
            // An encryption failure returns before the dialog is shown, so no request goes out and
            // providerId stays as it was.
            return;
        }
        progressDialog.show();
        ApiClient.getInstance(this).postRequest(AppConfig.getServerUrl() + "/ticketProviders", body,
                response -> {
                    progressDialog.dismiss();
                    try {
                        // The reply is decrypted before parsing. On success it must hold a
                        // "ticketProviders" array whose entries have "comCode" and "operator".
                        JSONObject jobj = new JSONObject(AesCrypto.decrypt(response));
                        int success = jobj.getInt("success");
                        if (success == 1) {
                            // As on the bill screen, the last provider in the list is the one used.
                            JSONArray providers = jobj.getJSONArray("ticketProviders");
                            // An empty array leaves providerId unchanged, so a "no" marker stays
                            // and validateAndConfirm still reports no provider.
                            for (int i = 0; i < providers.length(); i++) {
                                providerId = providers.getJSONObject(i).getString("comCode");
                                providerName = providers.getJSONObject(i).getString("operator");
                            }
                            ((TextView) findViewById(R.id.tv_provider)).setText("Provider Name: " + providerName);
                        } else {
                            AppConfig.handleHttpError(success, jobj.getString("error"));
                        }
                    } catch (Exception e) {
                        Toast.makeText(req_TKT_final_Activity.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(req_TKT_final_Activity.this,error.toString(),Toast.LENGTH_SHORT).show();
                });
    }

    /*************************** Handle Ticket Request Response *********************************/
    private void handleTicketResponse(String responseBody) {
        try {
            // The response is decrypted before parsing. A failure in decryption, parsing or a
            // missing key shows the server response error.
            String decrypted = AesCrypto.decrypt(responseBody);
            JSONObject jobj = new JSONObject(decrypted);
            int success = jobj.getInt("success");
            // The "error" key carries the text in both cases. On success it is shown as the result
            // message, and the task is cleared back to ActivitySecond.
            if (success == 1) {
                String message = jobj.getString("error");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(req_TKT_final_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                String error_message = jobj.getString("error");
                AppConfig.handleHttpError(success, error_message);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }
    /*****************************Trim and clean airport text******************************************************/
    private String sanitizeAirportName(String value) {
        // The text is cut first and cleaned second, so the result can be shorter than 16
        // characters. For example, "St. John's Int'l" is 16 characters and is kept whole, then
        // loses its dots and apostrophes to become "St Johns Intl".
        if(value.length()>16) {
            value = value.substring(0,16);
        }
        // Only letters, digits, spaces and hyphens remain.
        value = value.replaceAll("[^A-Za-z0-9 -]","");
        return value;
    }
    /*****************************Focus View******************************************************/
    private void focusView(View view) {
        // The soft keyboard is forced visible only when the view actually takes focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /*****************************Ticket Request******************************************************/
    private void submitTicketRequest() {
        // pin, nid and senderName hold what the pin dialog read, or their earlier values, which
        // are empty strings unless a previous submit set them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_USERNAME",String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        params.put("KEY_SERVICE",String.valueOf(serviceId));
        params.put("KEY_PROVIDER",providerId);
        params.put("KEY_FLY_FROM", flyFrom);
        params.put("KEY_FLY_TO", flyTo);
        params.put("KEY_FROM_DATE", flyDate);
        params.put("KEY_RETURN_DATE", returnDate);
        params.put("KEY_WHATS_APP", whatsAppNumber);
        params.put("KEY_PIN",pin);
        params.put("KEY_NID",nid);
        params.put("KEY_SENDER",senderName);

        try{
            // The map's text form is encrypted into encryptedTicketData. On failure the method
            // returns before the progress dialog appears, so nothing is sent and no message is
            // shown.
            encryptedTicketData=AesCrypto.encrypt(params.toString());
        }catch (Exception ex){
            return;
        }

        progressDialog.show();
        String ticket_req = AppConfig.getServerUrl() + "/ticketReq";
        Map<String, String> body = new HashMap<String, String>();
        body.put("KEY_DATA", encryptedTicketData);

        // Both callbacks dismiss the progress dialog first, then either hand the body to
        // handleTicketResponse or show the error as a toast.
        ApiClient.getInstance(this).postRequest(ticket_req, body,
                response -> {
                    progressDialog.dismiss();
                    handleTicketResponse(response);
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(req_TKT_final_Activity.this,error.toString(),Toast.LENGTH_SHORT).show();
                });
    }
    /***************************
     * show confirm ****************************************/
    private void showConfirmDialog() {
        // The dialog is not cancelable, so only its two buttons close it. It shows the values
        // copied by validateAndConfirm.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_ticket_dialog1);
        dialog.setCancelable(false);
        dialog.show();

        TextView text = (TextView) dialog.findViewById(R.id.textView);
        TextView textProvider = (TextView) dialog.findViewById(R.id.text_provider);
        TextView textFlyFrom = (TextView) dialog.findViewById(R.id.text_fly_from);
        TextView textFlyTo = (TextView) dialog.findViewById(R.id.text_fly_to);
        TextView textFlyDate = (TextView) dialog.findViewById(R.id.text_fly_date);
        TextView textReturnDate = (TextView) dialog.findViewById(R.id.text_return_date);
        TextView textWhatsApp = (TextView) dialog.findViewById(R.id.text_whats_app);
        Button confirmButton = (Button) dialog.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

        text.setText(serviceName);
        textProvider.setText(providerName);
        textFlyFrom.setText(flyFrom);
        textFlyTo.setText(flyTo);
        textFlyDate.setText(flyDate);
        textReturnDate.setText(returnDate);
        textWhatsApp.setText(whatsAppNumber);

        // The label becomes "Next" when a pin, NID or sender-name step will follow.
        if(pinRequired==1||vIdRequired==1||senderNameRequired==1){
            confirmButton.setText("Next");
        }

        // Set On ClickListener
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog is dismissed before the next step opens, so only one dialog is shown
                // at a time.
                dialog.dismiss();
                if(pinRequired==1||vIdRequired==1||senderNameRequired==1){
                    showPinDialog();
                }else{
                    submitTicketRequest();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /*************************** Show Pin Dialog ****************************************/
    private void showPinDialog() {
        // Each section is only made visible here when its flag is 1, and confirm reads only the
        // sections whose flag is 1.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog2);
        dialog.setCancelable(false);
        dialog.show();
        final LinearLayout pinLayout = (LinearLayout) dialog.findViewById(R.id.ll_pin);
        final LinearLayout vIdLayout = (LinearLayout) dialog.findViewById(R.id.ll_v_id);
        final LinearLayout senderNameLayout = (LinearLayout) dialog.findViewById(R.id.ll_sender_name);
        final EditText pinInput = (EditText) dialog.findViewById(R.id.et_pinRequired);
        final EditText nidInput = (EditText) dialog.findViewById(R.id.et_NID);
        final EditText senderNameInput = (EditText) dialog.findViewById(R.id.et_NID_name);
        Button confirmButton = (Button) dialog.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

        //********************************************
        //set Focus Input Field to Number Only.
        //****************************************
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // getInstance(false, false) accepts digits only, with no sign and no decimal point; the
        // NID field gets the same limit.
        pinInput.setKeyListener(DigitsKeyListener.getInstance(false,false));
        nidInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        nidInput.setKeyListener(DigitsKeyListener.getInstance(false,false));

        pinInput.requestFocus();
        //***************************************************************

        if(pinRequired==1){
            pinLayout.setVisibility(View.VISIBLE);
        }
        if(vIdRequired==1){
            vIdLayout.setVisibility(View.VISIBLE);
        }
        if(senderNameRequired==1){
            senderNameLayout.setVisibility(View.VISIBLE);
        }

        // Set On ClickListener
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Whatever is typed is taken as it is, including an empty string; this dialog does
                // no validation before submitting.
                if(pinRequired==1){
                    pin=pinInput.getText().toString();
                }
                if(vIdRequired==1){
                    nid=nidInput.getText().toString();
                }
                if(senderNameRequired==1){
                    senderName=senderNameInput.getText().toString();
                }
                dialog.dismiss();
                submitTicketRequest();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    // validation for input layout
    private boolean validateFlyFrom() {
        // Each validator follows the same pattern. Text that is empty after trimming sets the
        // layout's error, focuses the field and returns false; otherwise any earlier error is
        // cleared. Whitespace-only text therefore fails, but the copy taken later is untrimmed.
        if (flyFromInput.getText().toString().trim().isEmpty()) {
            flyFromLayout.setError("Enter From City");
            focusView(flyFromInput);
            return false;
        } else {
            flyFromLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateFlyTo() {
        if (flyToInput.getText().toString().trim().isEmpty()) {
            flyToLayout.setError("Enter Destination City");
            focusView(flyToInput);
            return false;
        } else {
            flyToLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateFromDate() {
        if (fromDateInput.getText().toString().trim().isEmpty()) {
            fromDateLayout.setError("Enter Fly Date");
            focusView(fromDateInput);
            return false;
        } else {
            fromDateLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateReturnDate() {
        if (returnDateInput.getText().toString().trim().isEmpty()) {
            returnDateLayout.setError("Enter Return Date");
            focusView(returnDateInput);
            return false;
        } else {
            returnDateLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateWhatsApp() {
        if (whatsAppInput.getText().toString().trim().isEmpty()) {
            whatsAppLayout.setError("Enter WhatsApp Number");
            focusView(whatsAppInput);
            return false;
        } else {
            whatsAppLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The picker opens at today's date, not at the date already in the field.
     */
    public void showFromDatePicker() {
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthOfYear = calendar.get(Calendar.MONTH);
        pickerYear = calendar.get(Calendar.YEAR);

        datePickerDialog = new DatePickerDialog(this, R.style.MyDatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                yearText = String.valueOf(year);
                // DatePicker months run from 0, hence the +1, and single digits get a leading
                // zero. For example, month 0 becomes "1" and then "01", and day 9 becomes "09".
                monthText = String.valueOf(monthOfYear + 1);
                dayText = String.valueOf(dayOfMonth);
                if (monthText.length() < 2) {
                    monthText = "0" + monthText;
                }

                if (dayText.length() < 2) {
                    dayText = "0" + dayText;
                }
                fromDateInput.setText(yearText + "-" + monthText + "-" + dayText);
            }
        }, pickerYear, monthOfYear, dayOfMonth);
        datePickerDialog.show();
    }

    public void validateAndConfirm() {
        // The "no" marker from the intent stays until a provider list reply replaces it, so it
        // counts as no provider; any other providerId is numeric.
        if (providerId.equals("no") || Integer.parseInt(providerId) < 1) {
            Toast.makeText(getApplicationContext(), "No Provider.", Toast.LENGTH_SHORT).show();
        } else if (!validateFlyFrom() || !validateFlyTo() || !validateFromDate() || !validateReturnDate() || !validateWhatsApp()) {
            // the failing field already shows its error
        } else {
            // These copies are what the dialogs display and what submitTicketRequest sends.
            flyFrom = flyFromInput.getText().toString();
            flyTo = flyToInput.getText().toString();
            flyDate = fromDateInput.getText().toString();
            returnDate = returnDateInput.getText().toString();
            whatsAppNumber = whatsAppInput.getText().toString();

            showConfirmDialog();
        }
    }

    /**
     * Works like showFromDatePicker, opening at today's date, but writes the chosen date into the
     * return field.
     */
    public void showReturnDatePicker() {
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthOfYear = calendar.get(Calendar.MONTH);
        pickerYear = calendar.get(Calendar.YEAR);

        datePickerDialog = new DatePickerDialog(this, R.style.MyDatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                yearText = String.valueOf(year);
                monthText = String.valueOf(monthOfYear + 1);
                dayText = String.valueOf(dayOfMonth);
                if (monthText.length() < 2) {
                    monthText = "0" + monthText;
                }

                if (dayText.length() < 2) {
                    dayText = "0" + dayText;
                }
                // The text is zero-padded to yyyy-MM-dd, the same pattern as the default set in
                // onCreate.
                returnDateInput.setText(yearText + "-" + monthText + "-" + dayText);
            }
        }, pickerYear, monthOfYear, dayOfMonth);
        datePickerDialog.show();
    }

    private class ViewIdWatcher implements TextWatcher {

        private final View view;

        private ViewIdWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            view.getId();
        }
    }
}
