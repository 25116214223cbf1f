/*
 * Lets a signed-in user add balance by entering a card PIN and sending it to the server's
 * balance_add endpoint. onCreate builds two tabs, reads the user id, brand and lock state from the
 * "MyPref" preferences, sets up the toolbar and wires the PIN field and Add button. A press of the
 * Add button or the keyboard's Done key checks the network, then runs validatePin and
 * submitBalanceAdd. The request fields are packed into one map, encrypted with AesCrypto and
 * posted under KEY_DATA, and the reply is decrypted before it is read. On success the screen opens
 * ActivitySecond and closes itself.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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

public class balanceCard_AddBalance_Activity extends AppCompatActivity {

    private Toolbar toolbar;

    private DeviceHelper deviceHelper;
    private Button addButton;
    private TextInputLayout pinLayout;
    private EditText pinInput;
    private ProgressDialog progressDialog;

    private String encryptedData;
    private int userId;
    private String userName;
    private String brandName;
    private int lockState;
    /**
     * Holds the PIN read from the field at the moment of submit, and keeps it after the request
     * returns.
     */
    private String cardPin = "";

    private final String reservedR = "";
    private final String reservedS = "";

    /**
     * Sets the window's soft input mode to always visible only when the view accepts focus;
     * otherwise it leaves the keyboard alone.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reads the PIN into cardPin, then encrypts the map's toString form ({key=value, ...}).
     * HashMap gives no fixed key order in that string. If encryption throws, the method returns
     * before the progress dialog is shown, so nothing is sent and no message is shown.
     */
    private void submitBalanceAdd() {
        cardPin = pinInput.getText().toString();

        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERID", String.valueOf(userId));
        // KEY_USERNAME carries AppConfig's user name, not the stored userName.
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_CARDPIN", cardPin);

        try {
            encryptedData = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            return;
        }
        // The dialog opens only once a payload exists, and both the response and error callbacks
        // dismiss it, so it never stays up after a reply.
        progressDialog.show();
        String Url = AppConfig.getServerUrl() + "/balance_add";
        Map<String, String> volleyParams = new HashMap<>();
        volleyParams.put("KEY_DATA", encryptedData);

        ApiClient.getInstance(this).postRequest(Url, volleyParams, response -> {
            progressDialog.dismiss();
            try {
                // A reply that fails to decrypt or parse, or lacks "success" or "error", lands in
                // the catch, which shows the server response error.
                String decryptData = AesCrypto.decrypt(response);
                JSONObject jsonObject = new JSONObject(decryptData);
                int success = jsonObject.getInt("success");
                // Only a success value of exactly 1 counts as success, and even then the message
                // shown is taken from the "error" field.
                if (success == 1) {
                    String strmsg = jsonObject.getString("error");
                    Toast.makeText(getApplicationContext(), strmsg, Toast.LENGTH_SHORT).show();

                    Intent it = new Intent(this, ActivitySecond.class);
                    startActivity(it);
                    finish();
                } else {
                    String msg = jsonObject.getString("error");
                    AppConfig.handleHttpError(success, msg);
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // A transport failure, such as a timeout or no connection, ends up here instead of the
            // parse catch, and the error's own text is shown.
            progressDialog.dismiss();
            Toast.makeText(balanceCard_AddBalance_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();

        });
    }

    /**
     * Nothing is sent unless the PIN field is non-empty.
     */
    private void validateAndSubmit() {
        if (!validatePin()) {
            return;
        }
        submitBalanceAdd();
    }

    /**
     * Any length of 1 or more passes, since the field's content is not checked beyond that. On
     * failure it sets the layout error, moves focus to the field and shows the keyboard. On
     * success it turns the error off, which also clears an earlier message.
     */
    private boolean validatePin() {
        if (pinInput.getText().toString().length() < 1) {
            pinLayout.setError("Enter Card PIN");
            focusAndShowKeyboard(pinInput);
            return false;
        } else {
            pinLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Click handler named in the layout. It calls the static isNetworkAvailable, while the Add
     * button uses the deviceHelper instance.
     */
    public void onClickBtnFindDistributor(View view) {
        if (DeviceHelper.isNetworkAvailable())
        {
            Intent it = new Intent(this, FindDistributorsActivity_Afer_Login.class);
            startActivity(it);
        }else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_balance);

        // The dialog and deviceHelper are created before any listener that uses them is attached.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        deviceHelper = new DeviceHelper(getApplicationContext());

        TabHost tabHost = (TabHost)findViewById(R.id.tabHost);
        tabHost.setup();

        //Tab 1
        TabHost.TabSpec spec = tabHost.newTabSpec("Add Balance");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Add Balance");
        tabHost.addTab(spec);

        //Tab 2
        spec = tabHost.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabHost.addTab(spec);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref",MODE_PRIVATE);
        //---------------Read values from SharedPreferences----------------------------------
        userId = sharedPreferences.getInt("KEY_id", 0);
        userName = sharedPreferences.getString("KEY_userName",null);
        brandName = sharedPreferences.getString("KEY_brand",null);
        lockState = sharedPreferences.getInt("KEY_lock", 0);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        // --------------Set Action bar ---------------------------------------------
        setSupportActionBar(toolbar);
        ImageView ivSecure = toolbar.findViewById(R.id.image_view_secure);
        // Only a lock value of exactly 1 shows the secure icon, and any other value, including the
        // default 0, shows no_security.
        if (lockState == 1){
            ivSecure.setImageResource(R.drawable.secure);
        }else {
            ivSecure.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(balanceCard_AddBalance_Activity.this, ActivitySecond.class);
                // NEW_TASK with CLEAR_TASK starts ActivitySecond in a fresh task with nothing
                // behind it, so Back will not return here.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
            }
        });
        //----------------------History -----------------------------------------------
        new HistoryMenu(this, AppConfig.getToken());
        //---------------Service List View  ---------------------------------------
        new ServiceListView(this, AppConfig.getToken());

        pinLayout = findViewById(R.id.input_layout_balance_amount);
        pinInput = findViewById(R.id.input_card_pin);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        addButton = findViewById(R.id.btn_balance_add);

        pinInput.addTextChangedListener(new CardPinWatcher((pinInput)));
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done is sent through performClick so that it takes the same network check and
                // validation path as a tap; other IME actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //Do something on Enter key pressed
                    addButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // The network check comes before validation, so with no connection an empty PIN raises no
        // field error.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (deviceHelper.isNetworkAvailable())
                    validateAndSubmit();
                else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //--------------TextField Watcher----------------------------------
    private class CardPinWatcher implements TextWatcher {
        private final View view;

        private CardPinWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the card PIN field is handled here; a watcher attached to any other view does
            // nothing.
            switch (view.getId()) {
                case R.id.input_card_pin:
                    validatePin();
                    break;
            }
        }
    }
}
