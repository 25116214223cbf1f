/*
 * Sends a balance-card request that pairs a number with an amount and a user PIN, and keeps a
 * local list of recently used numbers for suggestions. onCreate loads saved numbers from
 * ServiceDatabaseHelper into an autocomplete field, sets up tabs and the toolbar from the "MyPref"
 * preferences, and wires the field watchers and the Buy button. Buy checks the network, then
 * validateAndConfirm stores the number and amount and opens a dialog that asks for the PIN.
 * Confirm validates the PIN and calls submitBalanceCard, which encrypts the fields, posts them to
 * balanceCard_add and decrypts the reply. On success the local number list is updated,
 * ActivitySecond opens and this screen finishes.
 */
package fendaRia.v725.tisyaplus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class balance_Card_Activity extends AppCompatActivity {

    /**
     * Filled once in onCreate from recentDb; cachedNumbers is its array copy, which feeds the
     * autocomplete adapter and the duplicate removal after a successful request.
     */
    private final List numberList = new ArrayList<>();
    private String[] cachedNumbers;
    /**
     * Filled from recentDb again after a successful request; recentNumbers and recentCount come
     * from it and drive the 500-entry limit.
     */
    private final List recentList = new ArrayList<>();
    private String[] recentNumbers;
    private AutoCompleteTextView numberInput;
    private TextInputLayout numberLayout;
    private TextInputLayout amountLayout;
    private EditText amountInput;
    private EditText pinInput;
    private Button buyButton;
    private ServiceDatabaseHelper recentDb;
    private DeviceHelper deviceHelper;
    private AesCrypto aesCrypto;
    private Toolbar toolbar;
    /**
     * Stays 0 when the table is empty at success time, so the size limit is skipped.
     */
    private int recentCount = 0;
    private ProgressDialog progressDialog;

    private String brandName = "";
    private String userName ="";
    private int userId;
    private String cardNumber;
    private String amount = "";
    private String userPin = "";
    private String encryptedData = "";
    private int lockState;
    private final String reservedD = "";
    private final String reservedE = "";

    /**
     * Marks the error on the EditText itself, not on a TextInputLayout. pinInput is only set
     * inside showConfirmDialog, so this must not run before the dialog has been shown.
     */
    private boolean validatePin() {
        if (pinInput.getText().toString().length() < 1) {
            pinInput.setError("Enter PIN/Code");
            focusAndShowKeyboard(pinInput);
            return false;
        } else {
            pinInput.setError(null);
            return true;
        }
    }

    private boolean validateAmount() {
        if (amountInput.getText().toString().length() < 1) {
            amountLayout.setError(getString(R.string.err_msg_amount));
            focusAndShowKeyboard(amountInput);
            return false;
        } else {
            amountLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Needs at least 9 characters, for example 8 digits fail and 9 pass; there is no upper limit.
     */
    private boolean validateNumber() {
        if (numberInput.getText().toString().length() < 9) {
            numberLayout.setError(getString(R.string.err_msg_number));
            focusAndShowKeyboard(numberInput);
            return false;
        } else {
            numberLayout.setErrorEnabled(false);
        }
        return true;
    }

    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Uses cardNumber and amount stored by validateAndConfirm and userPin stored by the Confirm
     * button, so those must be set before this runs. If encryption throws, it returns before the
     * progress dialog opens and nothing is sent.
     */
    private void submitBalanceCard() {

        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERID", String.valueOf(userId));
        // KEY_USERNAME carries AppConfig's user name, not the stored userName.
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_NUMBER", cardNumber);
        params.put("KEY_AMOUNT", amount);
        params.put("KEY_USERPIN", userPin);

        try {
            encryptedData = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            return;
        }
        progressDialog.show();
        String Url = AppConfig.getServerUrl() + "/balanceCard_add";
        Map<String, String> volleyParams = new HashMap<>();
        volleyParams.put("KEY_DATA", encryptedData);

        ApiClient.getInstance(this).postRequest(Url, volleyParams, response -> {
            progressDialog.dismiss();
            try {
                // Decrypt or parse failures show the server response error after the dialog is
                // dismissed.
                String decryptData = AesCrypto.decrypt(response);
                JSONObject jsonObject = new JSONObject(decryptData);
                int success = jsonObject.getInt("success");
                // Only a success value of 1 takes this branch, and its message is read from the
                // "error" field.
                if (success == 1) {
                    String strmsg = jsonObject.getString("error");
                    Toast.makeText(getApplicationContext(), strmsg, Toast.LENGTH_SHORT).show();
                    // Removes any saved copy of this number, using the list loaded when the screen
                    // opened, so the insert below does not leave a duplicate.
                    if (cachedNumbers != null) {
                        for (String mob : cachedNumbers) {
                            if (mob.equals(cardNumber)) {
                                recentDb.deleteNumber(mob);
                            }
                        }
                    }

                    // recentList is never cleared, but on success the activity finishes, so it is
                    // filled only once per screen.
                    Cursor rs = recentDb.getNumbers();

                    if (rs.getCount() > 0) {
                        while (rs.moveToNext()) {
                            String mobNumber = rs.getString(0);
                            recentList.add(mobNumber);
                        }
                        recentNumbers = (String[]) recentList.toArray(new String[
                                recentList.size()]);

                        recentCount = recentNumbers.length;
                    }
                    rs.close();

                    // Counted after the duplicate removal. For example, 501 stored rows exceed
                    // 500, so recentNumbers[0], the first row getNumbers returned, is deleted,
                    // leaving 500, and the insert brings it back to 501.
                    if (recentCount > 500) {
                        recentDb.deleteNumber(recentNumbers[0]);
                    }

                    recentDb.insertNumber(cardNumber);

                    Intent it = new Intent(this, ActivitySecond.class);
                    startActivity(it);
                    finish();
                } else {
                    // Other success values are passed to AppConfig.handleHttpError, and the local
                    // number list is not touched.
                    String msg = jsonObject.getString("error");
                    AppConfig.handleHttpError(success, msg);
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // A transport failure shows the error's text, and no database change is made.
            progressDialog.dismiss();
            Toast.makeText(balance_Card_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();

        });
    }

    /**
     * Opens a dialog that cannot be dismissed by tapping outside it and that shows the stored
     * number and amount. It rebinds the pinInput field to the dialog's PIN box each time it opens.
     */
    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_balance_card_confirm);
        dialog.setCancelable(false);
        dialog.show();

        TextView tvNumber = (TextView) dialog.findViewById(R.id.text_number);
        TextView tvAmount = (TextView) dialog.findViewById(R.id.text_amount);
        pinInput = (EditText) dialog.findViewById(R.id.et_pin_code);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

        pinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.edit_text_focused);

                } else {
                    v.setBackgroundResource(R.drawable.edit_text_normal);
                }
            }
        });
        tvNumber.setText(cardNumber);
        tvAmount.setText(amount);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first. If the PIN is empty, validatePin calls
                // focusAndShowKeyboard, which switches the mode back to always visible.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (!validatePin()) {
                    return;
                }
                // The dialog closes only when a network is available; without one it stays open
                // with its PIN kept, so the user can try again.
                if (deviceHelper.isNetworkAvailable()) {
                    dialog.dismiss();
                    userPin = pinInput.getText().toString();
                    submitBalanceCard();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Saves both field values before validating, so they are stored even when validation fails.
     * The || short-circuits, so an invalid number stops the amount from being checked or marked.
     */
    private void validateAndConfirm() {

        cardNumber = numberInput.getText().toString();
        amount = amountInput.getText().toString();

        if (!validateNumber() || !validateAmount()) {
            return;
        }
        showConfirmDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_balance_card);

        recentDb = new ServiceDatabaseHelper(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        deviceHelper = new DeviceHelper(getApplicationContext());

        aesCrypto = new AesCrypto(getApplicationContext());

        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();

        //Tab 1
        TabHost.TabSpec spec = tabHost.newTabSpec("Balance Cards");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Balance Cards");
        tabHost.addTab(spec);

        //Tab 2
        spec = tabHost.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabHost.addTab(spec);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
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
        if (lockState == 1) {
            ivSecure.setImageResource(R.drawable.secure);
        } else {
            ivSecure.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(balance_Card_Activity.this, ActivitySecond.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
            }
        });
        //----------------------History -----------------------------------------------
        new HistoryMenu(this, AppConfig.getToken());
        //---------------Service List View  ---------------------------------------
        new ServiceListView(this, AppConfig.getToken());

        numberLayout = findViewById(R.id.input_layout_balance_number);
        amountLayout = findViewById(R.id.input_layout_balance_amount);
        numberInput = findViewById(R.id.input_balance_number);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput = findViewById(R.id.input_balance_amount);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        buyButton = findViewById(R.id.btn_balance_buy);

        numberInput.addTextChangedListener(new BalanceFieldWatcher(numberInput));
        amountInput.addTextChangedListener(new BalanceFieldWatcher(amountInput));
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //Do something on Enter key pressed
                    buyButton.performClick();
                    return true;
                }
                return false;
            }
        });

        //------------Call method  for display SQLite data----------

        Cursor rs = recentDb.getNumbers();

        // Suggestions are set up only when at least one number is stored.
        if (rs.getCount() > 0) {
            while (rs.moveToNext()) {
                String mob = rs.getString(0);
                numberList.add(mob);
            }
            if (numberList != null) {
                cachedNumbers = (String[]) numberList.toArray(new String[
                        numberList.size()]);

                ArrayAdapter adapter = new ArrayAdapter
                        (this, android.R.layout.select_dialog_item, cachedNumbers);

                // The dropdown appears only after 5 characters are typed.
                numberInput.setThreshold(5);
                numberInput.setAdapter(adapter);
            }
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The network check runs first, so with no connection no field errors appear and
                // no dialog opens.
                if (deviceHelper.isNetworkAvailable())
                    validateAndConfirm();
                else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * One watcher class is used for both fields. After each edit it validates the field it was
     * made for, and on every change it refreshes the number field's hint.
     */
    private class BalanceFieldWatcher implements TextWatcher {
        private final View view;

        private BalanceFieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs for changes in either field, but always appends the length of the number field,
            // for example "Mobile Number" plus padding and "10" after ten digits.
            numberLayout.setHint("Mobile Number                                  " + numberInput.getText().toString().length());
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Chooses the check by view id, so typing in the number field never shows an error on
            // the amount field, and typing in the amount field never shows one on the number
            // field.
            switch (view.getId()) {
                case R.id.input_balance_number:
                    validateNumber();
                    break;
                case R.id.input_balance_amount:
                    validateAmount();
                    break;
            }
        }
    }
}
