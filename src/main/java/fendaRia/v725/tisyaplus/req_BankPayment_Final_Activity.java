/*
 * Lets the user file a payment request against a bank account passed in through intent extras. The
 * account's name, number, charge and bank are shown, and the user enters sender, transaction id,
 * amount and details. The submit button and the Done key on the details field both go through the
 * same path: hide the keyboard, check that amount and details are filled, check the network, then
 * post the encrypted fields. A success reply shows the server's message and returns to the home
 * screen.
 */
package fendaRia.v725.tisyaplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

public class req_BankPayment_Final_Activity extends AppCompatActivity {

    //Services
    private ServiceDatabaseHelper database;
    private DeviceHelper deviceHelper;

    //Toolbar
    private Toolbar toolbar;

    private int lock;

    private TextView tv_acc_name,tv_acc_charge,tv_bank_name;
    private Button bt_submit;


    private EditText et_sender,et_trxid,et_amount,et_details;

    /**
     * Filled from intent extras in onCreate; only accId is sent to the server, the others are only
     * displayed, and a missing extra shows as "null".
     */
    private String accId,accName,accNumber,accCharge,bankName,shortName;
    private String encryptedString;
    private String sender,trxId,amount,details;
    private final String TAG = "";
    private final String LOG_TAG = "";

    /**
     * Handles the server reply to a payment request. On success it shows the message and returns
     * to the home screen with the task cleared. Decryption or JSON failures show the server
     * response error.
     */
    private void setResponse(String res)
    {
        String decryptedString = null;
        try {
            decryptedString = AesCrypto.decrypt(res);
            JSONObject jsonResponse = new JSONObject(decryptedString);
            int success = jsonResponse.getInt("success");
            if(success==1){
                // On success the message text is still read from the "error" key.
                String message = jsonResponse.getString("error");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(req_BankPayment_Final_Activity.this, ActivitySecond.class);
                // Clears the task so back does not return to this form after a successful request.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }else{
                AppConfig.handleHttpError(success, jsonResponse.getString("error"));
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Forces the keyboard visible only when the view actually takes focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reads the four fields, encrypts them as the map's toString form and posts that as KEY_DATA;
     * the reply goes to setResponse and transport errors to a toast.
     */
    private void submitPayment(){

        sender = et_sender.getText().toString();
        amount = et_amount.getText().toString();
        trxId = et_trxid.getText().toString();
        details = et_details.getText().toString();

        Map<String, String> map = new HashMap<String, String>();
        map.put("KEY_USERNAME",String.valueOf(AppConfig.getUserName()));
        map.put("KEY_ACCID",accId);
        map.put("KEY_SENDER",sender);
        map.put("KEY_TRXID",trxId);
        map.put("KEY_AMOUNT",amount);
        // Only details is URL-encoded, e.g. spaces become '+'; sender, transaction id and amount
        // go in as typed.
        map.put("KEY_DETAILS", URLEncoder.encode(details));

        try {
            encryptedString = AesCrypto.encrypt(map.toString());
        } catch (Exception e) {
            // A failed encryption returns silently without sending or showing anything.
            return;
        }

        String url_requestPayment = AppConfig.getServerUrl()+"/add_bankpment";

        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_DATA", encryptedString);

        ApiClient.getInstance(this).postRequest(url_requestPayment, params,

                (successResponse) -> {
                    setResponse(successResponse);
                }, errorResponse -> {

                    Toast.makeText(this,errorResponse.toString(),Toast.LENGTH_SHORT).show();
                });

    }

    /**
     * Fails when the amount is empty or only whitespace, sets the field error and focuses it; the
     * content is not checked as a number here.
     */
    private boolean validateAmount() {
        if (et_amount.getText().toString().trim().isEmpty()) {
            et_amount.setError("Enter Amount");
            focusView(et_amount);
            return false;
        } else {
            et_amount.setError(null);
        }
        return true;
    }

    /**
     * Same rule as validateAmount for the details field; sender and transaction id have no such
     * check.
     */
    private boolean validateDetails() {
        if (et_details.getText().toString().trim().isEmpty()) {
            et_details.setError("Enter Details");
            focusView(et_details);
            return false;
        } else {
            et_details.setError(null);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_req);
        database = new ServiceDatabaseHelper(this);
        deviceHelper = new DeviceHelper(getApplicationContext());

        TabHost tabHost = (TabHost)findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec1 = tabHost.newTabSpec("Payment Request");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("Payment Request");
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabHost.addTab(spec2);

        // A missing lock flag defaults to 0, which shows the no-security icon.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        lock = pref.getInt("KEY_lock", 0);

        Intent i = getIntent();

        accId = i.getStringExtra("KEY_accId");
        accName = i.getStringExtra("KEY_accName");
        accNumber = i.getStringExtra("KEY_accNumber");
        accCharge = i.getStringExtra("KEY_accCharge");
        bankName = i.getStringExtra("KEY_bankName");
        shortName = i.getStringExtra("KEY_shortName");


        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(AppConfig.getAppName());
        setSupportActionBar(toolbar);
        ImageView iv_secure = (ImageView)toolbar.findViewById(R.id.image_view_secure);
        if(lock == 1) iv_secure.setImageResource(R.drawable.secure);
        else iv_secure.setImageResource(R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(req_BankPayment_Final_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        new HistoryMenu(this,AppConfig.getToken());
        new ServiceListView(this,AppConfig.getToken());

        //Initialization TextView
        tv_acc_name = (TextView)findViewById(R.id.tv_acc_name);
        tv_acc_charge = (TextView)findViewById(R.id.tv_acc_charge);
        tv_bank_name = (TextView)findViewById(R.id.tv_bank_name);

        //Initialization of EditText
        et_sender = (EditText)findViewById(R.id.et_sender);
        et_trxid = (EditText)findViewById(R.id.et_trxid);
        et_amount = (EditText)findViewById(R.id.et_amount);
        et_details = (EditText)findViewById(R.id.et_details);

        //Initialization of Button
        bt_submit = (Button)findViewById(R.id.btn_submit);

        tv_acc_name.setText(accName+" : "+accNumber);
        tv_acc_charge.setText("Charge: "+accCharge);
        tv_bank_name.setText(bankName+", "+shortName);

        // Hides the keyboard first; validateAmount runs before validateDetails, so when both are
        // empty only the amount error and focus appear.
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (!validateAmount()) return;
                if (!validateDetails()) return;
                // Check for Internet Connection
                if (DeviceHelper.isNetworkAvailable()) {
                    submitPayment();
                }
                else {
                    // Internet connection is not present
                    Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Done on the details field goes through performClick, so it gets the same validation and
        // network checks as the button; other actions are left to the default handling.
        et_details.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if(id == EditorInfo.IME_ACTION_DONE){
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    bt_submit.performClick();
                    return true;
                }
                return false;
            }
        });

    }
}
