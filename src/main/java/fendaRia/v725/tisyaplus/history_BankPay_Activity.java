/*
 * Shows the signed-in user's bank payment history in a tabbed screen. onCreate builds the tabs,
 * toolbar and list. Once the RecyclerView's posted runnable runs and the device reports a network,
 * it calls loadBankPayHistory. That method appends to historyItems for the BankPayAdapter and also
 * fills parallel per-field arrays. Tapping a row reads those arrays at the tapped position to fill
 * a full-width details dialog. The request relies on AppConfig for the server URL and user name,
 * and on AesCrypto to decrypt the reply.
 */
package fendaRia.v725.tisyaplus;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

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
import app.recharge.ApiClient;
import app.recharge.TransactionItem;
import app.recharge.BankPayAdapter;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

public class history_BankPay_Activity extends androidx.appcompat.app.AppCompatActivity {

    private ServiceDatabaseHelper dbHelper;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private BankPayAdapter historyAdapter;
    private DeviceHelper deviceHelper;

    /**
     * Parallel arrays with one slot per entry of the latest successful reply. Index i of each
     * array belongs to the same history entry, and the tap handler reads them by adapter position.
     */
    private String[] amounts,charges,details,updatedDates,createdDates,bankNames,accountNames;
    /**
     * Raw status code per entry. The details dialog labels only 0, 4 and 5.
     */
    private int[] statuses;
    /**
     * Read from the KEY_lock preference in MyPref, default 0. A value of 1 selects the secure
     * toolbar icon and any other value the no_security icon.
     */
    private int lockState;
    /**
     * Raw list shared by reference with BankPayAdapter. loadBankPayHistory appends to it and never
     * clears it; new rows appear only after the adapter is notified.
     */
    private ArrayList historyItems;
    /**
     * Replacement text for commas in amount values; emptyTextB plays the same role for charges.
     */
    private final String emptyTextA = "";
    private final String emptyTextB = "";
    protected Handler handler;

    /**
     * Posts the user name to the bankPayHistory endpoint, decrypts the reply and appends one
     * TransactionItem per entry. Parse or decrypt failures show "Server Response Error..", leaving
     * the list as it was.
     */
    private void loadBankPayHistory() {

        // The user name goes out as plain form data under KEY_USERNAME; only the reply is
        // decrypted.
        Map<String, String> map = new HashMap<>();
        String url = AppConfig.getServerUrl() + "/bankPayHistory";
        map.put("KEY_USERNAME", AppConfig.getUserName());

        ApiClient apiClient = ApiClient.getInstance(this);
        apiClient.postRequest(url, map,
                response -> {
                    try {
                        // The reply body is ciphertext. A decrypt failure or malformed JSON goes
                        // to the catch below.
                        String decrypted = AesCrypto.decrypt(response);
                        JSONObject jsonObject = new JSONObject(decrypted);
                        int success = jsonObject.getInt("success");
                        // Only success == 1 carries the history array. Any other code is passed,
                        // with the server's error text, to AppConfig.handleHttpError.
                        if (success == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("history");
                            // Each successful reply reallocates the arrays at the reply's length,
                            // replacing the previous reply's values. An empty history array gives
                            // zero-length arrays and adds no rows.
                            amounts = new String[jsonArray.length()];
                            charges = new String[jsonArray.length()];
                            details = new String[jsonArray.length()];
                            accountNames = new String[jsonArray.length()];
                            updatedDates = new String[jsonArray.length()];
                            createdDates = new String[jsonArray.length()];
                            bankNames = new String[jsonArray.length()];
                            statuses = new int[jsonArray.length()];

                            // getString and getInt throw on a missing key, which ends the loop and
                            // jumps to the catch.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                amounts[i] = object.getString("amount");
                                // Every comma is replaced with emptyTextA. For example, "1,500"
                                // becomes "1" + emptyTextA + "500". The charge below gets the same
                                // treatment with emptyTextB.
                                amounts[i] = amounts[i].replaceAll(",", emptyTextA);
                                charges[i] = object.getString("charge");
                                charges[i] = charges[i].replaceAll(",", emptyTextB);
                                details[i] = object.getString("details");
                                updatedDates[i] = object.getString("updated");
                                createdDates[i] = object.getString("created");
                                bankNames[i] = object.getString("bank_name");
                                accountNames[i] = object.getString("acc_name");
                                statuses[i] = object.getInt("status");
                                historyItems.add(new TransactionItem(amounts[i],charges[i], details[i],
                                        updatedDates[i],createdDates[i], bankNames[i], accountNames[i], statuses[i]));
                            }

                            // A single full refresh after the loop instead of one notification per
                            // inserted row.
                            historyAdapter.notifyDataSetChanged();
                        } else {
                            String message = jsonObject.getString("error");
                            AppConfig.handleHttpError(success, message);
                        }

                    } catch (Exception ignored) {
                        // The exception itself is discarded; only a generic toast is shown.
                        Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    // Network or HTTP failure reported by ApiClient; the error's toString is shown
                    // as is.
                    Toast.makeText(this,error.toString(),Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_payment_request);

        dbHelper = new ServiceDatabaseHelper(this);
        handler = new Handler();
        historyItems = new ArrayList();
        deviceHelper = new DeviceHelper(getApplicationContext());
        // setup() must run before addTab when a TabHost is obtained through findViewById rather
        // than from a TabActivity.
        TabHost tabs = findViewById(R.id.tabHost);
        tabs.setup();
        // The first tab shows the R.id.tab1 content and the second shows R.id.tab2.
        TabHost.TabSpec spec = tabs.newTabSpec("Bank Payment");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Bank Payment");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabs.addTab(spec);

        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        lockState = sp.getInt("KEY_lock", 0);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(AppConfig.getAppName());
        setSupportActionBar(toolbar);
        ImageView secureIcon =  toolbar.findViewById(R.id.image_view_secure);
        if (lockState == 1) {
            secureIcon.setImageResource(R.drawable.secure);
        }
        else {
            secureIcon.setImageResource(R.drawable.no_security);
        }
        // getSupportActionBar() returns the toolbar only after setSupportActionBar, so these calls
        // must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // The home arrow does not just finish this screen. It starts ActivitySecond with NEW_TASK
        // and CLEAR_TASK, which empties the current task so Back cannot return here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(history_BankPay_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Neither object is stored; only their constructors run, given this activity and the
        // current token.
        new HistoryMenu(this,AppConfig.getToken());
        new ServiceListView(this,AppConfig.getToken());
        recyclerView = findViewById(R.id.recycler_view_bank_pay);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(history_BankPay_Activity.this, RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same historyItems list, so later appends show up once it is
        // notified.
        historyAdapter = new BankPayAdapter(history_BankPay_Activity.this,historyItems);
        recyclerView.setAdapter(historyAdapter);

        // Posting to the RecyclerView defers the network check and the load until the view has run
        // its pending work, after the adapter and layout manager are attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(deviceHelper.isNetworkAvailable()) {
                    loadBankPayHistory();
                } else  {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The tap position indexes the parallel arrays of the latest reply, matching historyItems
        // while those were filled by a single reply.
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String amount = amounts[position];
                String charge=charges[position];
                String details= history_BankPay_Activity.this.details[position];
                String accountName = accountNames[position];
                String updatedDate = updatedDates[position];
                String createdDate = createdDates[position];
                String bankName = bankNames[position];
                int status = statuses[position];

                Dialog dialog;
                dialog = new Dialog(history_BankPay_Activity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_details_bank_payment);
                // Both dimensions are set to MATCH_PARENT before show(). After show() the copied
                // attributes keep the width at MATCH_PARENT but set the height to WRAP_CONTENT, so
                // the dialog spans the screen width but is only as tall as its content.
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Not cancelable, so neither the Back key nor a touch outside closes it; only
                // btnClose dismisses it.
                dialog.setCancelable(false);
                dialog.show();

                WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width= WindowManager.LayoutParams.MATCH_PARENT;
                lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                TextView tvService = dialog.findViewById(R.id.tv_service);
                TextView tvBankName = dialog.findViewById(R.id.tv_bank_name);
                TextView tvAcctName = dialog.findViewById(R.id.tv_acc_name);
                TextView tvAmount = dialog.findViewById(R.id.tv_amount);
                TextView tvCharge = dialog.findViewById(R.id.tv_charge);
                TextView tvStatus = dialog.findViewById(R.id.tv_status);
                TextView tvSubmitDate = dialog.findViewById(R.id.tv_submit);
                TextView tvUpdateDate = dialog.findViewById(R.id.tv_update);
                TextView tvDetails = dialog.findViewById(R.id.tv_details);
                Button btnClose = dialog.findViewById(R.id.btn_close);

                tvService.setText("Bank Payment Details");
                tvBankName.setText(bankName);
                tvAcctName.setText(accountName);
                tvAmount.setText(amount);
                tvCharge.setText(charge);
                tvSubmitDate.setText(createdDate);
                tvUpdateDate.setText(updatedDate);
                tvDetails.setText(details);
                // Separate ifs; at most one matches because status is a single value. Any other
                // status leaves tvStatus with the layout's default text and color.
                if (status==0) {
                    tvStatus.setText("Pending");
                    tvStatus.setTextColor(androidx.core.content.ContextCompat.getColor(history_BankPay_Activity.this,R.color.pending_color));
                }
                if (status==4) {
                    tvStatus.setText("Complete");
                    tvStatus.setTextColor(androidx.core.content.ContextCompat.getColor(history_BankPay_Activity.this,R.color.completed_color));
                }
                if (status==5) {
                    tvStatus.setText("Cancel");
                    tvStatus.setTextColor(androidx.core.content.ContextCompat.getColor(history_BankPay_Activity.this,R.color.canceled_color));
                }
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        }));

    }
}
