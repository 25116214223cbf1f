/*
 * Shows the signed-in user's purchased-card history in a list that supports pull-to-refresh and
 * load-more, fetched from the server's /history endpoint with an encrypted request and response.
 * onCreate builds the tabs, toolbar and RecyclerView, then posts the first loadHistory call; later
 * calls come from onRefresh and from the adapter's load-more callback. All three paths share
 * pageIndex, pageLimit, reloading and the items list. The last entry of items may be a null
 * placeholder row that loadHistory removes when its response or error arrives. Each parsed history
 * entry becomes a CardItem appended to items, and then the adapter is notified.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.ApiClient;
import app.recharge.CardItem;
import app.recharge.ActionCallback;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

/**
 * Acts as its own SwipeRefreshLayout listener, so a pull gesture lands in onRefresh.
 */
public class HistoryCardActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private CardHistoryAdapter adapter;
    /**
     * Raw list shared with CardHistoryAdapter; it holds CardItem rows plus, while a load-more is
     * pending, one trailing null placeholder.
     */
    private ArrayList items;

    protected Handler handler;

    private SwipeRefreshLayout swipeRefresh;

    private final String emptyValueA;
    private final String emptyValueB;

    /**
     * Parallel per-response arrays indexed like the server's history array; they are reallocated
     * on every successful response, so they only hold the latest batch.
     */
    private String[] senders;
    private String[] senderNames;
    private String[] operatorNames;
    private String[] typeNames;
    private String[] amounts;
    private String[] myCosts;
    private String[] balances;
    private String[] dates;
    private String[] times;
    private String[] ips;
    private String[] services;
    private int[] serviceIds;

    /**
     * Set to 1 in onCreate and incremented by each load-more; values below 2 mean the first load,
     * which controls the progress dialog and placeholder handling.
     */
    private int pageIndex = 0;
    /**
     * Sent as KEY_LIMIT; starts at 20, grows by 20 per load-more, drops by 20 when a load-more
     * fails, and is reset to 20 by a refresh.
     */
    private int pageLimit = 20;
    private String brandName;
    private String userName;
    private int userType, lockState;
    /**
     * True after a pull-to-refresh and false again only once a load-more runs; while true, a
     * successful response clears items before appending.
     */
    private Boolean reloading = false;
    private ProgressDialog progressDialog;
    private DeviceHelper deviceHelper;
    private AesCrypto cipher;
    private String encryptedRequest;
    private Toolbar toolbar;
    private ServiceDatabaseHelper dbHelper;
    private String[] serials;
    private String[] pins;
    private String[] expireDates;
    private String[] usageDescs;

    public HistoryCardActivity() {
        emptyValueA = "";
        emptyValueB = "";
    }

    /**
     * Encrypts the query parameters, posts them, and merges the decrypted response into items
     * according to pageIndex and reloading.
     */
    private void loadHistory() {

        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        rawParams.put("KEY_USERLEVEL", String.valueOf(userType));
        rawParams.put("KEY_LIMIT", String.valueOf(pageLimit));
        rawParams.put("KEY_CAT", "2");

        try {
            // The whole parameter map is serialised with Map.toString before encryption; if
            // encryption throws, the method returns before any dialog is shown or request sent.
            encryptedRequest = AesCrypto.encrypt(rawParams.toString());
        } catch (Exception e) {
            return;
        }

        // The blocking dialog is shown only for the first page of a normal load, not for a refresh
        // or a load-more.
        if (pageIndex < 2 && reloading == false) {
            progressDialog.show();
        }
        String url = AppConfig.getServerUrl() + "/history";
        Map<String, String> params = new HashMap<>();
        params.put("KEY_DATA", encryptedRequest);
        final HistoryCardActivity activity = this;
        // The server only receives KEY_DATA; the page size and user details travel inside the
        // encrypted payload.
        ApiClient.getInstance(this).postRequest(url, params,
                response -> {
                    // The first-page dialog is closed before parsing, so later failures on that
                    // page leave no dialog open.
                    if (pageIndex < 2) {
                        progressDialog.dismiss();
                    }


                    try {
                        String decrypt = AesCrypto.decrypt(response);
                        JSONObject jsonObject = new JSONObject(decrypt);

                        // success 1 with data 1 carries rows; success 1 with data 0, and success
                        // 0, mean no rows; any other success value is passed to
                        // AppConfig.handleHttpError with the server's error text.
                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            int data = jsonObject.getInt("data");
                            if (data == 1) {
                                JSONArray history = jsonObject.getJSONArray("history");
                                // Every array is sized from the same history length, so index i
                                // refers to one row across all of them.
                                senders = new String[history.length()];
                                senderNames = new String[history.length()];
                                operatorNames = new String[history.length()];
                                typeNames = new String[history.length()];
                                amounts = new String[history.length()];
                                myCosts = new String[history.length()];
                                balances = new String[history.length()];
                                dates = new String[history.length()];
                                times = new String[history.length()];
                                ips = new String[history.length()];
                                services = new String[history.length()];
                                serviceIds = new int[history.length()];
                                serials= new String[history.length()];
                                pins= new String[history.length()];
                                expireDates = new String[history.length()];
                                usageDescs = new String[history.length()];
                                // On a load-more the trailing null placeholder is taken off before
                                // new rows are added.
                                if (pageIndex > 1) {
                                    //Remove loading item
                                    items.remove(items.size() - 1);
                                    // After the removal, the old last index equals the new size,
                                    // for example 21 entries with the placeholder at 20 become 20,
                                    // so position 20 is reported.
                                    adapter.notifyItemRemoved(items.size());
                                }

                                // A refresh replaces the list instead of appending to it.
                                if (reloading) {
                                    items.clear();
                                }

                                // Any missing key in an entry throws JSONException, which aborts
                                // the loop, so rows added up to that point remain in items while
                                // the adapter is not notified.
                                for (int i = 0; i < history.length(); i++) {
                                    JSONObject hObject = history.getJSONObject(i);
                                    senders[i] = hObject.getString("sender");
                                    senderNames[i] = hObject.getString("sender_name");
                                    operatorNames[i] = hObject.getString("oname");
                                    amounts[i] = hObject.getString("amount");
                                    myCosts[i] = hObject.getString("mycost");
                                    balances[i] = hObject.getString("bal");
                                    dates[i] = hObject.getString("date_update");
                                    typeNames[i] = hObject.getString("type_name");
                                    times[i] = hObject.getString("time");
                                    ips[i] = hObject.getString("ip");
                                    services[i] = hObject.getString("service");
                                    serviceIds[i] = hObject.getInt("service_id");
                                    serials[i]=hObject.getString("serial");
                                    pins[i]=hObject.getString("pin");
                                    expireDates[i]=hObject.getString("expire_date");
                                    usageDescs[i]=hObject.getString("usage_desc");

                                    //add card item to the list

                                    items.add(new CardItem(senders[i], senderNames[i], operatorNames[i], amounts[i], myCosts[i],
                                            balances[i], dates[i], times[i], ips[i], services[i],serviceIds[i],serials[i],pins[i],expireDates[i],usageDescs[i]));

                                    if (pageIndex > 1) {
                                        adapter.notifyItemInserted(items.size());
                                    }

                                }
                                // A full refresh notification follows the per-row inserts, so the
                                // first page and refreshes rely on this call alone.
                                adapter.notifyDataSetChanged();

                                // Clears the adapter's in-progress flag so a later scroll to the
                                // end can trigger another load-more.
                                if (pageIndex > 1) {
                                    adapter.clearLoadingFlag();
                                }
                            } else if (data == 0 && !reloading) {
                                // With no rows returned, the trailing entry, normally the
                                // load-more placeholder, is dropped; a refresh skips this branch.
                                if (items.size() > 0) {
                                    items.remove(items.size() - 1);
                                }
                                adapter.notifyItemRemoved(items.size());
                            }
                        } else if (success == 0 && !reloading) {
                            // Same trailing-row removal as the data-0 case, taken when the server
                            // reports success 0 outside a refresh.
                            if (items.size() > 0) {
                                items.remove(items.size() - 1);
                            }
                            adapter.notifyItemRemoved(items.size());
                        } else {
                            if (pageIndex < 2) {
                                progressDialog.dismiss();
                            }
                            // Any success value other than 1 or 0 reaches here, and the response
                            // must then include an error field, or the catch block below handles
                            // it.
                            String errorMessage = jsonObject.getString("error");
                            AppConfig.handleHttpError(success, errorMessage);
                        }

                    } catch (Exception e) {
                        // Parse or decryption failures are swallowed apart from closing the
                        // first-page dialog; a load-more placeholder is left in place in that
                        // case.
                        if (pageIndex < 2) {
                            progressDialog.dismiss();
                        }
                    }


                },
                error -> {
                    // A transport error is also shown to the user as a short toast with the
                    // error's text.
                    if (pageIndex < 2) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                    // A failed load-more drops its placeholder row and steps back a page, so the
                    // next scroll to the end asks for the same rows again.
                    if (items.size() > 0 && items.get(items.size() - 1) == null) {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                        // For example, a failed third page moves pageIndex from 3 to 2 and
                        // pageLimit from 60 to 40, so the next load-more repeats 3 and 60.
                        pageIndex--;
                        pageLimit -= 20;
                        adapter.clearLoadingFlag();
                    }
                });
    }


    @Override
    public void onRefresh() {
        // pageIndex is not reset here, so a refresh after load-mores still runs with the higher
        // page value.
        pageLimit = 20;
        reloading = true;
        swipeRefresh.setRefreshing(true);
        if (DeviceHelper.isNetworkAvailable()) {
            loadHistory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        // The refresh spinner is turned off as soon as loadHistory returns, and because reloading
        // is true no progress dialog replaces it.
        swipeRefresh.setRefreshing(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_prepaid);

        dbHelper = new ServiceDatabaseHelper(HistoryCardActivity.this);
        handler = new Handler();
        items = new ArrayList();
        // Starting at 1 instead of 0 keeps the first load inside the pageIndex below 2 rules.
        pageIndex = 1;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        deviceHelper = new DeviceHelper(getApplicationContext());
        cipher = new AesCrypto(getApplicationContext());

        TabHost tabhost = (TabHost) findViewById(R.id.tabHost);
        tabhost.setup();
        TabHost.TabSpec ts = tabhost.newTabSpec("BuyCard History");
        //defining tab content
        ts.setContent(R.id.tab1);
        //set the indicator of the tab
        ts.setIndicator("BuyCard History");
        //add tab to the host
        tabhost.addTab(ts);

        //Creating tab menu.
        TabHost.TabSpec ts2 = tabhost.newTabSpec("Reports");
        ts2.setContent(R.id.tab2);
        ts2.setIndicator("Reports");
        tabhost.addTab(ts2);

        // Brand, lock state and user type come from the private MyPref preferences; a missing
        // brand gives a null toolbar title, and a missing type is sent as 0.
        SharedPreferences sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        brandName = sharedPref.getString("KEY_brand", null);
        userName = sharedPref.getString("KEY_userName", null);
        userType = sharedPref.getInt("KEY_type", 0);
        lockState = sharedPref.getInt("KEY_lock", 0);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);
        ImageView security_icon = (ImageView) toolbar.findViewById(R.id.image_view_secure);
        // Only a stored lock value of 1 selects the secure icon; any other value shows the
        // no-security icon.
        if (lockState == 1) {
            security_icon.setImageResource(R.drawable.secure);
        } else {
            security_icon.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        /*Home icon action returns to the main screen in a fresh task */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryCardActivity.this, ActivitySecond.class);
                // CLEAR_TASK together with NEW_TASK empties the current task, so Back from the
                // main screen cannot return to this history screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        new HistoryMenu(HistoryCardActivity.this, AppConfig.getToken());
        recyclerView = findViewById(R.id.recycler_view_card_history);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The adapter receives the same items list, so changes made in loadHistory are seen by it
        // once notified.
        adapter = new CardHistoryAdapter(HistoryCardActivity.this, items, recyclerView);
        recyclerView.setAdapter(adapter);


        //Refresh Layout
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_card_history);
        swipeRefresh.setOnRefreshListener(HistoryCardActivity.this);


        // Posting to the view's queue runs the first load after onCreate has returned, with the
        // dialog, adapter and refresh layout already set up.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (DeviceHelper.isNetworkAvailable()) {
                    loadHistory();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        adapter.setOnLoadMoreListener(new ActionCallback() {
            @Override
            public void onAction() {
                // The null entry is the loading row that loadHistory or the error handler later
                // removes.
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);
                //load the next page after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 2000 ms delay keeps the placeholder visible before the request; the
                        // first load-more then sends pageIndex 2 and pageLimit 40 with no dialog.
                        pageIndex++;
                        // Each load-more asks for the next 20 rows: up to 40, then up to 60.
                        pageLimit += 20;
                        // Clearing reloading here makes the next response append rows instead of
                        // replacing the list.
                        reloading = false;
                        if (DeviceHelper.isNetworkAvailable()) {
                            loadHistory();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }
        });
    }
}
