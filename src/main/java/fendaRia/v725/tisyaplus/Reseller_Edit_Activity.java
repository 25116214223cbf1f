/*
 * Edits one reseller's account: it loads the reseller's details from the server, fills the form,
 * and builds one checkbox per locally stored service, then sends the edited values back. Both
 * requests encrypt a key-value map with AesCrypto and post it as KEY_DATA. The reply is decrypted
 * and parsed as JSON, where a success field of 1 means accepted. The load step also sets pin_len
 * and the parallel service arrays, which editReseller later uses to validate the PIN and to add up
 * the checked service ids into permission. A successful save reopens the reseller list.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

public class Reseller_Edit_Activity extends AppCompatActivity {

    private  String brand="";
    private String userName="";
    /**
     * User type from shared preferences, sent as KEY_USERLEVEL in both requests.
     */
    private int userLevel;
    /**
     * 1 shows the secure icon in the toolbar; any other value shows the no-security icon.
     */
    private int lockState=0;
    /**
     * Reseller id and user name, taken from the launching intent's KEY_rsId and KEY_rsName extras.
     */
    private String rsId;
    private String rsUserName;
    private Toolbar toolbar;

    private ServiceDatabaseHelper database;

    /**
     * Rows read from the service table, appended in cursor order; the arrays below are snapshots
     * taken once all rows are read.
     */
    private final List<String> name_array = new ArrayList<>();
    private final List<Integer> id_array = new ArrayList<>();
    private final List<Integer> status_array = new ArrayList<>();
    private String [] nameArray;
    private Integer[] idArray;
    private Integer[] statusArray;
    /**
     * Service ids the reseller already holds, from the server's service list; a checkbox starts
     * checked when its id appears here.
     */
    private int[] type;
    private fendaRia.v725.tisyaplus.DeviceHelper deviceHelper;

    private EditText input_pass,input_pin,et_name,et_mobile,et_email,et_note;
    private CheckBox checkBox;
    private TextView tv_rsUserName;
    private AppCompatCheckBox[] checkBoxArray;

    private TextInputLayout inputLayoutPass,inputLayoutPin;
    private ProgressDialog pd;

    private String password="";
    private String pin="";
    private String name="";
    private String mobile="";
    private String email="";
    private String note="";
    /**
     * Holds the ciphertext of whichever request was built last.
     */
    private String encryptedData="";
    /**
     * 1 when the active checkbox is ticked, 0 otherwise.
     */
    private int status=0;

    /**
     * Sum of the ids of all ticked service checkboxes, computed in editReseller. For example,
     * ticked ids 2 and 8 give 10.
     */
    private int permission=0;
    private AesCrypto cypher;

    /**
     * Minimum PIN length sent by the server with the details. It stays 0 until they load, and
     * until then validatePin rejects nothing.
     */
    private int pin_len;

    /**
     * Sends the edited reseller to /rsUpdate. The map is encrypted in its toString form, such as
     * {PIN=1234, STATUS=1, ...}, so each key travels with its value. If encryption throws, it
     * returns before the dialog opens and shows nothing.
     */
    private void submitEdit(){

        Map<String, String> details = new HashMap<String, String>();
        details.put("KEY_USERNAME",String.valueOf(AppConfig.getUserName()));
        details.put("KEY_USERLEVEL",String.valueOf(userLevel));
        details.put("RSID",rsId);
        details.put("RSUSERNAME",rsUserName);
        details.put("PASSWORD",password);
        details.put("PIN",pin);
        details.put("FULLNAME",name);
        details.put("MOBILE",mobile);
        details.put("EMAIL",email);
        details.put("NOTE",note);
        details.put("STATUS",String.valueOf(status));
        details.put("PER",String.valueOf(permission));

        try {
            encryptedData= AesCrypto.encrypt(String.valueOf(details));
        } catch (Exception e) {
            return;
        }

        // Shown here and dismissed in both the response callback and the error callback.
        pd.show();
        String url = AppConfig.getServerUrl()+ "/rsUpdate";
        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_DATA", encryptedData);

        // The response is expected to be an encrypted string. A decrypt or JSON failure shows a
        // server error, and the dialog has already been dismissed.
        ApiClient.getInstance(Reseller_Edit_Activity.this).postRequest(url,params, response -> {
            pd.dismiss();

            try {

                String msgResponse =   AesCrypto.decrypt(response);
                JSONObject jObj = new JSONObject(msgResponse);
                int success = jObj.getInt("success");

                if (success == 1) {

                    // On success the server puts its message in the error field, and that message
                    // is shown as the confirmation text.
                    permission=0;
                    String error_msg = jObj.getString("error");
                    Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT).show();

                    // Returns to the reseller list after a successful save.
                    Intent intent = new Intent(Reseller_Edit_Activity.this, reseller_list_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else {
                    // Any other success code, together with its message, goes to AppConfig's
                    // shared error handling.
                    AppConfig.handleHttpError(success, jObj.getString("error"));
                }
            } catch (Exception e) {
                Toast.makeText(Reseller_Edit_Activity.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            pd.dismiss();
            Toast.makeText(Reseller_Edit_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();

        });
    }

    /**
     * Loads the reseller from /rsDetails with the same encrypted KEY_DATA scheme. It then fills
     * the text fields and the active checkbox, reads pin_len, and builds the service checkboxes.
     * Every failure to decrypt or parse, including a missing field, is caught and shown as a
     * server response error.
     */
    private void editDetails(){

        Map<String, String> details = new HashMap<String, String>();
        details.put("KEY_USERNAME",String.valueOf(AppConfig.getUserName()));
        details.put("KEY_USERLEVEL",String.valueOf(userLevel));
        details.put("RSID",rsId);
        details.put("RSUSERNAME",rsUserName);

        try {
            encryptedData= AesCrypto.encrypt(String.valueOf(details));
        } catch (Exception e) {
            return;
        }

        pd.show();
        String url = AppConfig.getServerUrl()+ "/rsDetails";
        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_DATA", encryptedData);

        ApiClient.getInstance(Reseller_Edit_Activity.this).postRequest(url,params, response -> {
            pd.dismiss();

            try {

                String msgResponse =   AesCrypto.decrypt(response);
                JSONObject jObj = new JSONObject(msgResponse);
                int success = jObj.getInt("success");

                if (success == 1) {
                    pin_len = jObj.getInt("pin_len");
                    JSONObject detailsObject = jObj.getJSONObject("details");

                    name=detailsObject.getString("fullname");
                    mobile=detailsObject.getString("mobile");
                    email=detailsObject.getString("email");
                    note=detailsObject.getString("note");
                    status=detailsObject.getInt("status");

                    tv_rsUserName.setText(rsUserName);
                    et_name.setText(name);
                    et_mobile.setText(mobile);
                    et_email.setText(email);
                    et_note.setText(note);
                    // Only status 1 counts as active; any other value leaves the box unticked.
                    if(status==1){
                        checkBox.setChecked(true);
                    }
                    else{
                        checkBox.setChecked(false);
                    }

                    // Cursor columns are read by position: 0 is name, 1 is id, 2 is status.
                    Cursor res = database.getAllServices();
                    // With no stored services the arrays are not filled and a toast is shown.
                    if(res.getCount()>0) {
                        while (res.moveToNext()) {

                            String name = res.getString(0);
                            int id = res.getInt(1);
                            int serviceStatus = res.getInt(2);

                            name_array.add(name);
                            id_array.add(id);
                            status_array.add(serviceStatus);
                        }
                        nameArray =  name_array.toArray(new String[name_array.size()]);
                        idArray =  id_array.toArray(new Integer[id_array.size()]);
                        statusArray =  status_array.toArray(new Integer[status_array.size()]);
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_SHORT).show();
                    }
                    res.close();

                    ViewGroup checkboxContainer = (ViewGroup) findViewById(R.id.checkbox_container);
                    // The checkbox array is parallel to idArray, nameArray and statusArray, and
                    // index i refers to the same service in all four.
                    checkBoxArray =new AppCompatCheckBox[idArray.length];

                    // The server's list of services already granted; only the type of each entry
                    // is used.
                    JSONArray result = jObj.getJSONArray("service");
                    type =new int[result.length()];
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jsonObject = result.getJSONObject(i);
                        type[i]=jsonObject.getInt("type");
                    }

                    for (int i = 0; i < idArray.length; i++) {

                        checkBoxArray[i] = new AppCompatCheckBox(Reseller_Edit_Activity.this);
                        checkBoxArray[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        checkBoxArray[i].setText(nameArray[i]);
                        // The view id is the service id, which editReseller reads back to add up
                        // permission.
                        checkBoxArray[i].setId(idArray[i]);

                        // Ticks the box when any granted type equals this service's id. For
                        // example, types [3, 5] tick the service with id 5 and leave id 4 clear.
                        for (int ty:type) {
                            if(ty==idArray[i]) {
                                checkBoxArray[i].setChecked(true);
                            }
                        }
                        // A service with status 0 or below is shown but cannot be toggled.
                        if(statusArray[i]>0) {
                            checkBoxArray[i].setEnabled(true);
                        }
                        else{
                            checkBoxArray[i].setEnabled(false);
                        }
                        // Boxes are added in cursor order to the container from the layout.
                        checkboxContainer.addView(checkBoxArray[i]);
                    }
                }
                else {
                    AppConfig.handleHttpError(success, jObj.getString("error"));
                }
            } catch (Exception e) {
                Toast.makeText(Reseller_Edit_Activity.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            pd.dismiss();
            Toast.makeText(Reseller_Edit_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();

        });
    }


    /**
     * Sets up the progress dialog, tabs, toolbar and form views, then loads the reseller when a
     * network is available. The views must be bound before editDetails runs, since its response
     * callback writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reseller_edit);
        database = new ServiceDatabaseHelper(this);

        pd = new ProgressDialog(this);
        pd.setMessage("Loading.....");
        pd.setCancelable(false);

        // Constructing DeviceHelper stores the context that DeviceHelper.isNetworkAvailable reads
        // below, so it has to come before that call.
        deviceHelper = new fendaRia.v725.tisyaplus.DeviceHelper(getApplicationContext());
        cypher = new AesCrypto(getApplicationContext());

        TabHost mTabHost = findViewById(R.id.tabHost);
        mTabHost.setup();
        TabHost.TabSpec tab1 = mTabHost.newTabSpec("Edit Reseller");
        tab1.setContent(R.id.tab1);
        tab1.setIndicator("Edit Reseller");
        mTabHost.addTab(tab1);

        TabHost.TabSpec tab2 = mTabHost.newTabSpec("Reports");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator("Reports");
        mTabHost.addTab(tab2);

        // Session values saved under MyPref; a missing key gives null for strings and 0 for ints.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand",null);
        userName = pref.getString("KEY_userName",null);
        userLevel= pref.getInt("KEY_type",0);
        lockState =pref.getInt("KEY_lock",0);

        Intent intent = getIntent();
        rsId= intent.getStringExtra("KEY_rsId");
        rsUserName= intent.getStringExtra("KEY_rsName");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageViewSecure = toolbar.findViewById(R.id.image_view_secure);

        if (lockState==1){
            imageViewSecure.setImageResource(R.drawable.secure);
        }
        else{
            imageViewSecure.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // Home goes to ActivitySecond as a new task, clearing the current one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Reseller_Edit_Activity. this, ActivitySecond .class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        new HistoryMenu(Reseller_Edit_Activity.this, AppConfig.getToken());


        inputLayoutPass = findViewById(R.id.input_layout_pass);
        inputLayoutPin = findViewById(R.id.input_layout_pin);
        tv_rsUserName= findViewById(R.id.tv_rsUserName);

        input_pass = findViewById(R.id.input_pass);
        input_pin=  findViewById(R.id.input_pin);
        et_name=  findViewById(R.id.et_name);
        et_mobile=   findViewById(R.id.et_mobile);
        et_email=   findViewById(R.id.et_email);
        et_note=   findViewById(R.id.et_note);
        checkBox=  findViewById(R.id.checkBox_active);

        // Both fields are validated on every edit, so errors show while typing.
        input_pass.addTextChangedListener(new FieldWatcher(input_pass));
        input_pin.addTextChangedListener(new FieldWatcher(input_pin));

        if(DeviceHelper.isNetworkAvailable()) {
            editDetails();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The soft-input mode is changed only if the view actually took focus.
     */
    private void showKeyboardFor(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Leaves the screen without sending anything.
     */
    public void cancelAdd(View view) {
        finish();
    }

    /**
     * Save handler: it reads the active box into status and sums the ticked service ids into
     * permission. Only when at least one service is ticked does it validate the password and PIN,
     * copy the form into the fields, and submit if online.
     */
    public void editReseller(View view) {
        if (checkBox.isChecked()) {
            status = 1;
        }
        else{
            status = 0;
        }

        // Recompute the permission sum from the current selection
        permission = 0;
        // Before the details loaded idArray is still null and nothing is summed.
        for (int i = 0; idArray != null && i < idArray.length; i++) {
            if (checkBoxArray [i].isChecked()){
                int id=checkBoxArray [i].getId();
                permission = permission + id;
            }
        }

        if(permission>0) {

            // An empty password or PIN passes validation and is sent as an empty string.
            if (!validatePassword()) {
                return;
            }
            if (!validatePin()) {
                return;
            }


            password=input_pass.getText().toString();
            pin=input_pin.getText().toString();
            name=et_name.getText().toString();
            mobile=et_mobile.getText().toString();
            email=et_email.getText().toString();
            note=et_note.getText().toString();

            if(DeviceHelper.isNetworkAvailable()) {
                submitEdit();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(getApplicationContext(), "Please Select Permission. ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rejects a trimmed password of 1 to 4 characters, while an empty one passes. For example,
     * "abc" fails and "abcde" passes.
     */
    private boolean validatePassword() {
        String check =input_pass.getText().toString().trim();

        if (check.length() < 5&&check.length() > 0) {
            inputLayoutPass.setError("Minimum Length 5 character.");
            showKeyboardFor(input_pass);
            return false;
        } else {
            inputLayoutPass.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Rejects a trimmed PIN shorter than pin_len unless it is empty. With pin_len 4, "12" fails,
     * while "1234" and "" pass.
     */
    private boolean validatePin() {
        String check =input_pin.getText().toString().trim();

        if (check.length() < pin_len&&check.length() > 0) {
            inputLayoutPin.setError("Minimum Length "+pin_len+" character.");
            showKeyboardFor(input_pin);
            return false;
        } else {
            inputLayoutPin.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Runs the matching validator after each change to the field it was attached to; other views
     * are ignored.
     */
    private class FieldWatcher implements TextWatcher {

        private final View view;

        private FieldWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {

                case R.id.input_pass:
                    validatePassword();
                    break;
                case R.id.input_pin:
                    validatePin();
                    break;
            }
        }
    }
}
