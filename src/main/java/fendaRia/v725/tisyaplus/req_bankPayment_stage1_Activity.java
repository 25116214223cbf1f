/*
 * Shows the bank accounts the user can pay into as a vertical list, and opens the final payment
 * screen for the account the user taps. onCreate builds two tabs and the toolbar. It sets the lock
 * icon from a stored flag and wires a home button that restarts at ActivitySecond. It then posts
 * loadAccounts to the list view, and the load runs only when the device reports a network.
 * loadAccounts posts the user name, decrypts the reply, and fills six parallel arrays together
 * with the adapter's list. The tap listener reads those arrays at the tapped position.
 */
package fendaRia.v725.tisyaplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.BankAccount;
import app.recharge.ApiClient;
import app.recharge.BankAccountAdapter;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

public class req_bankPayment_stage1_Activity extends AppCompatActivity {


    private ServiceDatabaseHelper dbHelper;

    /**
     * Read once from preferences; 1 selects the secure icon and any other value selects the
     * no_security icon.
     */
    private int lockState;

    private Toolbar toolbar;

    private RecyclerView accountRecycler;

    private BankAccountAdapter accountAdapter;

    /**
     * The adapter is given this same list instance, so items added to it in loadAccounts appear
     * once the adapter is notified.
     */
    private ArrayList accountList;

    /**
     * Filled in the same loop that adds to accountList, so index i of every array describes the
     * list item at position i.
     */
    private String[] accountIds;
	private String[] accountNames;
    private String[]accountNumbers;
    private String[]bankNames;
    private String[]accountCharges;
    private String[]shortNames;

    private DeviceHelper deviceHelper;

    private final String emptyText = "";
    private final String emptyTextAlt = "";

    private void loadAccounts() {
        // The request parameters go out as given, not wrapped in an encrypted KEY_DATA field; only
        // the reply is decrypted.
        String url = AppConfig.getServerUrl() + "/getAccounts";
        Map<String,String> params = new HashMap<>();
        params.put("KEY_USERNAME", AppConfig.getUserName());

        ApiClient.getInstance(this).postRequest(url, params,
                response -> {
                    try {
                        String decrypted = AesCrypto.decrypt(response);
                        JSONObject res = new JSONObject(decrypted);
                        // A success value of 1 means the reply carries an "account" array; any
                        // other value, together with the reply's "error" text, is handed to
                        // AppConfig.handleHttpError.
                        int success = res.getInt("success");
                        if (success == 1) {
                            // A missing "account" key or field throws; the catch shows the
                            // server response error and leaves the list as it was.
                            JSONArray accountArray = res.getJSONArray("account");
                            // Each array is sized to the reply, so a reply with 4 accounts gives
                            // six arrays of length 4.
                            accountIds = new String[accountArray.length()];
							accountNames = new String[accountArray.length()];
                            accountNumbers = new String[accountArray.length()];
                            bankNames = new String[accountArray.length()];
                            accountCharges= new String[accountArray.length()];
                            shortNames= new String[accountArray.length()];
                            for (int i = 0; i < accountArray.length(); i++) {
                                JSONObject obj = accountArray.getJSONObject(i);
                                accountIds[i] = obj.getString("id");
                                accountNames[i] = obj.getString("acc_name");
                                accountNumbers[i] = obj.getString("acc_number");
                                bankNames[i] = obj.getString("bank_name");
                                accountCharges[i] = obj.getString("acc_charge");
                                shortNames[i] = obj.getString("short_name");

                                // BankAccount gets no id; the id is kept only in accountIds and is
                                // used when an item is tapped.
                                accountList.add(new BankAccount(accountNames[i], accountNumbers[i],bankNames[i], accountCharges[i],shortNames[i]));
                            }

                            // Items were added to the shared list in place, so the adapter must be
                            // told, or the list would stay blank.
                            accountAdapter.notifyDataSetChanged();

                        } else {
                            AppConfig.handleHttpError(success,res.getString("error"));
                        }
                    } catch (Exception e) {
                        // Catches any failure from decryption, JSON parsing or a missing field
                        // after a success reply.
                        Toast.makeText(req_bankPayment_stage1_Activity.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // Network or HTTP failure from ApiClient; the error's text is shown as it is.
                    Toast.makeText(req_bankPayment_stage1_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        dbHelper = new ServiceDatabaseHelper(this);


        accountList = new ArrayList<>();

        deviceHelper = new DeviceHelper(getApplicationContext());

        //************* tabhost start **************
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec1=tabHost.newTabSpec("Payment Request");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("Payment Request");

        tabHost.addTab(spec1);

        TabHost.TabSpec spec2=tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");

        tabHost.addTab(spec2);


        //********************** tabhost end **********************
//********************************* shared preferences code start **************************
        SharedPreferences shared = getSharedPreferences("MyPref", MODE_PRIVATE);
		
        // Defaults to 0 when the key was never stored, so the unlocked icon is shown.
        lockState = shared.getInt("KEY_lock", 0);
//*********************************  shared preferences code end **************************
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(AppConfig.getAppName());
        setSupportActionBar(toolbar);
        ImageView secureImg = toolbar.findViewById(R.id.image_view_secure);


        if (lockState == 1) {
            secureImg.setImageResource(R.drawable.secure);
        } else {
            secureImg.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(req_bankPayment_stage1_Activity.this, ActivitySecond.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on
                // ActivitySecond does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Both objects are built with this activity and the token, and no reference to either is
        // kept.
        new HistoryMenu(this,AppConfig.getToken());
        new ServiceListView(this,AppConfig.getToken());

        accountRecycler = (RecyclerView)findViewById(R.id.recycler_view_acc);
        accountRecycler.setHasFixedSize(true);
        accountRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        accountAdapter = new BankAccountAdapter(this, accountList);

        accountRecycler.setAdapter(accountAdapter);
        // post queues the check on the view's message queue, so the network test and the request
        // run after onCreate has returned.
        accountRecycler.post(new Runnable() {
            @Override
            public void run() {
                boolean isConnected = deviceHelper.isNetworkAvailable();

                //******************* check internet connection ******************
                if (isConnected){

                    loadAccounts();
                }else{
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();

                }
            }
        });
        
      accountRecycler.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                
                // position comes from the tapped row and indexes the parallel arrays filled by
                // loadAccounts.
                String accId = accountIds[position];
				String accname = accountNames[position];
                String accnumber = accountNumbers[position];
                String bankname = bankNames[position];
				String accCharge = accountCharges[position];
                String shortName = shortNames[position];

                // Every extra is passed as a String, the charge included, under the KEY_acc* and
                // KEY_bankName and KEY_shortName keys.
                Intent intent = new Intent(req_bankPayment_stage1_Activity.this, req_BankPayment_Final_Activity.class);
				 intent.putExtra("KEY_accId", accId);
				intent.putExtra("KEY_accName", accname);
                intent.putExtra("KEY_accNumber", accnumber);
                intent.putExtra("KEY_bankName", bankname);
                intent.putExtra("KEY_accCharge", accCharge);
                intent.putExtra("KEY_shortName", shortName);

                startActivity(intent);


            }
        }));

    }


}
