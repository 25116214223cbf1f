/*
 * Shows a paged, pull-to-refresh list of bill-payment history records inside a two-tab screen.
 * loadBillHistory packs the user name, user level, current limit and a fixed category value into
 * one encrypted KEY_DATA field and posts it to the /history endpoint. handleBillResponse decrypts
 * the reply and maps each entry of its history array to a BillHistoryItem in the adapter's list.
 * The fields page, pageSize, isRefreshing and items are shared by onCreate's first load, the swipe
 * refresh and the adapter's load-more callback. Each load-more appends a null loading row, waits
 * two seconds and then asks for 20 more rows of limit.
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
import app.recharge.BillHistoryItem;
import app.recharge.ActionCallback;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

/**
 * Registered as its own swipe listener in onCreate, so each pull-down gesture runs onRefresh.
 */
public class HistoryBillActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefresh;
    private Toolbar toolbar;
    private String brand;
    private String userName;
    private int lockType;
    /**
     * The instance checker used by the first load and each load-more; onRefresh calls
     * DeviceHelper.isNetworkAvailable statically instead.
     */
    DeviceHelper connectionChecker;
    private AesCrypto aesCrypto;
    private int userLevel;
    /**
     * Holds the most recent encrypted parameter string; it is overwritten on every load.
     */
    private String encryptedRequest;
    private ServiceDatabaseHelper dbHelper;
    private RecyclerView recyclerView;
    /**
     * Sent as KEY_LIMIT. It is 20 at first and after each refresh, grows by 20 per load-more and
     * falls by 20 when a load-more request fails.
     */
    private int pageSize = 20;
    /**
     * Overwritten with 1 in onCreate. Below 2 means a first load, with the progress dialog; above
     * 1 means the last row of items is the null loading row.
     */
    private int page = 0;
    /**
     * The same list object the adapter was built with; it holds BillHistoryItem rows and null
     * loading rows.
     */
    private ArrayList items;
    private BillHistoryAdapter adapter;
    /**
     * Set true by a swipe refresh and false only by the load-more callback. It decides whether a
     * batch replaces or extends the list and whether empty replies touch the last row.
     */
    private Boolean isRefreshing = false;
    protected Handler handler;
    private final String defaultBrand = "";
    private final String defaultUserName = "";
    /**
     * The eighteen arrays are rebuilt, sized to each batch, for every non-empty reply and only
     * stage values for the item constructor; statusCodes and serviceIds hold ints, the rest
     * strings.
     */
    private String[] ids;
    private String[] senders;
    private String[] senderNames;
    private String[] receivers;
    private String[] acTitles;
    private String[] amounts;
    private String[] acAreas;
    private String[] optNames;
    private String[] myCosts;
    private String[] balances;
    private String[] refIds;
    private String[] refNumbers;
    private String[] lastUpdates;
    private String[] times;
    private String[] ips;
    private int[] statusCodes;
    private String[] services;
    private int[] serviceIds;

    /**
     * Response callback. Only success 1 with data 1 reads the history array. Other outcomes either
     * trim the last row when appending or pass the error on, and any exception just closes the
     * first-page dialog.
     */
    public static void handleBillResponse(final HistoryBillActivity activity, String payload) {
        if (activity.page < 2) activity.progressDialog.dismiss();
        try {
            payload = AesCrypto.decrypt(payload);
            JSONObject jsonObject = new JSONObject(payload);
            int success = jsonObject.getInt("success");
            if (success == 1) {
                int exist1 = jsonObject.getInt("data");
                if (exist1 == 1) {
                    JSONArray resultSet = jsonObject.getJSONArray("history");
                    activity.ids = new String[resultSet.length()];
                    activity.senders = new String[resultSet.length()];
                    activity.senderNames = new String[resultSet.length()];
                    activity.receivers = new String[resultSet.length()];
                    activity.acTitles = new String[resultSet.length()];
                    activity.amounts = new String[resultSet.length()];
                    activity.acAreas = new String[resultSet.length()];
                    activity.optNames = new String[resultSet.length()];
                    activity.myCosts = new String[resultSet.length()];
                    activity.balances = new String[resultSet.length()];
                    activity.refIds = new String[resultSet.length()];
                    activity.refNumbers = new String[resultSet.length()];
                    activity.lastUpdates = new String[resultSet.length()];
                    activity.times = new String[resultSet.length()];
                    activity.ips = new String[resultSet.length()];
                    activity.statusCodes = new int[resultSet.length()];
                    activity.services = new String[resultSet.length()];
                    activity.serviceIds = new int[resultSet.length()];
                    // When page is above 1, the null loading row added by the load-more callback
                    // is the last element, so it goes before new rows are appended.
                    if (activity.page > 1) {
                        activity.items.remove(activity.items.size() - 1);
                        activity.adapter.notifyItemRemoved(activity.items.size());
                    }
                    // A refresh empties the list after that removal, leaving only the new batch.
                    if (activity.isRefreshing)
                        activity.items.clear();
                    for (int i = 0; i < resultSet.length(); i++) {
                        JSONObject jsonObject1 = resultSet.getJSONObject(i);
                        activity.ids[i] = jsonObject1.getString("id");
                        activity.senders[i] = jsonObject1.getString("sender");
                        activity.senderNames[i] = jsonObject1.getString("sender_name");
                        activity.receivers[i] = jsonObject1.getString("receiver");
                        activity.acTitles[i] = jsonObject1.getString("ac_title");
                        activity.amounts[i] = jsonObject1.getString("amount");
                        activity.acAreas[i] = jsonObject1.getString("ac_area");
                        activity.optNames[i] = jsonObject1.getString("opt_name");
                        activity.myCosts[i] = jsonObject1.getString("mycost");
                        activity.balances[i] = jsonObject1.getString("bal");
                        activity.refIds[i] = jsonObject1.getString("ref_id");
                        activity.refNumbers[i] = jsonObject1.getString("ref_number");
                        activity.lastUpdates[i] = jsonObject1.getString("last_update");
                        activity.times[i] = jsonObject1.getString("time");
                        activity.ips[i] = jsonObject1.getString("ip");
                        // JSONObject.getInt accepts numbers or numeric strings; anything else
                        // throws, ending the batch in the catch with earlier rows of it already
                        // added.
                        activity.statusCodes[i] = jsonObject1.getInt("status");
                        activity.services[i] = jsonObject1.getString("service");
                        activity.serviceIds[i] = jsonObject1.getInt("service_id");
                        // The constructor takes its arguments in a different order than the keys
                        // are read: optName, amount, myCost, balance, refId and time come before
                        // receiver, acTitle, acArea, refNumber, lastUpdate and ip. Keep this order
                        // when changing either side.
                        activity.items.add(new BillHistoryItem(activity.ids[i], activity.senders[i], activity.senderNames[i], activity.optNames[i], activity.amounts[i], activity.myCosts[i], activity.balances[i], activity.refIds[i], activity.times[i], activity.receivers[i], activity.acTitles[i], activity.acAreas[i], activity.refNumbers[i], activity.lastUpdates[i], activity.ips[i], activity.statusCodes[i], activity.services[i], activity.serviceIds[i]));
                        if (activity.page > 1) activity.adapter.notifyItemInserted(activity.items.size());
                    }
                    // A full redraw, needed because a refresh clears the list without per-item
                    // notices.
                    activity.adapter.notifyDataSetChanged();
                    if (activity.page > 1) {
                        // The adapter's loading state is reset once the loading row has been
                        // replaced by real rows.
                        activity.adapter.resetLoading();
                    }
                } else if (exist1 == 0 && !activity.isRefreshing) {
                    // An empty batch while appending drops whatever row is last, which after a
                    // load-more is the null loading row; a refresh leaves the list as it is.
                    if (activity.items.size() > 0) {
                        activity.items.remove(activity.items.size() - 1);
                    }
                    activity.adapter.notifyItemRemoved(activity.items.size());
                }
            } else if (success == 0 && !activity.isRefreshing) {
                // success 0 while appending is handled the same way as an empty batch.
                if (activity.items.size() > 0) {
                    activity.items.remove(activity.items.size() - 1);
                }
                activity.adapter.notifyItemRemoved(activity.items.size());
            } else {
                if (activity.page < 2) activity.progressDialog.dismiss();
                // Any other success value, or 0 during a refresh, lands here, and the code and the
                // error text go to AppConfig.handleHttpError.
                AppConfig.handleHttpError(success, jsonObject.getString("error"));
            }
        } catch (Exception e) {
            // Covers failures in decryption, in JSON parsing and from missing keys; only the
            // first-page dialog is closed.
            if (activity.page < 2) activity.progressDialog.dismiss();
        }
    }

    /**
     * Runs for the first load, for each refresh and for each load-more. Only pageSize and
     * isRefreshing differ between these calls, and the reply is handed to handleBillResponse.
     */
    private void loadBillHistory() {
        // Creating parameters
        Map<String, String> params = new HashMap<>();
        // Adding parameters
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_LIMIT", String.valueOf(pageSize));
        // Every request carries the fixed category string "8" alongside the user fields.
        params.put("KEY_CAT", "8");

        try {
            // The map's toString form, such as {KEY_CAT=8, KEY_LIMIT=20, ...} in hash order, is
            // encrypted as one string; if encryption throws, nothing is shown or sent.
            encryptedRequest = AesCrypto.encrypt(String.valueOf(params));
        } catch (Exception e) {
            return;
        }
        // Load-mores rely on their loading row and refreshes on the swipe spinner, so only a plain
        // first load shows the dialog.
        if (page < 2 && !isRefreshing) progressDialog.show();

        // The server base comes from AppConfig; this screen always posts to its /history path.
        String url = AppConfig.getServerUrl()+"/history";
        Map<String, String> paramsx = new HashMap<>();
        paramsx.put("KEY_DATA", encryptedRequest);
        ApiClient
                .getInstance(this)
                .postRequest(
                        url,
                        paramsx,
                        response -> handleBillResponse(this, response),
                        error -> {if (page < 2) progressDialog.dismiss(); Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
                            // A failed load-more drops its loading row and steps back a page, so
                            // the next scroll to the end asks for the same rows again.
                            if (items.size() > 0 && items.get(items.size() - 1) == null) {
                                items.remove(items.size() - 1);
                                adapter.notifyItemRemoved(items.size());
                                // Example: a failure at page 4 with limit 80 restores page 3 and
                                // limit 60, so the next trigger repeats page 4.
                                page = page - 1;
                                pageSize = pageSize - 20;
                                adapter.resetLoading();
                            }
                        }
                );
    }

    @Override
    public void onRefresh() {
        // Resets only the limit; page keeps its current value.
        pageSize = 20;
        isRefreshing = true;
        swipeRefresh.setRefreshing(true);
        if (DeviceHelper.isNetworkAvailable()) {
            loadBillHistory();
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    "No Internet Connection.",
                    Toast.LENGTH_SHORT
            ).show();
        }
        // Cleared right after loadBillHistory returns, so the spinner does not wait for the
        // response.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * items, page and the adapter are set up before the first load is queued, because the response
     * handler reads all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_bill);

        dbHelper = new ServiceDatabaseHelper(this);
        // Created on the main thread, so the delayed load-more runnable also runs there and may
        // touch the views.
        handler = new Handler();
        items = new ArrayList<>();
        page = 1;

        progressDialog = new ProgressDialog(HistoryBillActivity.this);
        progressDialog.setMessage("Loading.....");
        // The user cannot close it; it stays until a response or error path dismisses it on the
        // first page.
        progressDialog.setCancelable(false);
        connectionChecker = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());
        TabHost tabs = (TabHost) findViewById(R.id.tabHost);
        tabs.setup();

        TabHost.TabSpec tab1 = tabs.newTabSpec("BillPay History");
        tab1.setContent(R.id.tab1);
        tab1.setIndicator("BillPay History");
        tabs.addTab(tab1);

        TabHost.TabSpec tab2 = tabs.newTabSpec("Reports");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator("Reports");
        tabs.addTab(tab2);

        // KEY_type becomes the user level sent with every request (0 if missing), and KEY_lock
        // equal to 1 selects the secure icon.
        SharedPreferences sharedpreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        brand = sharedpreferences.getString("KEY_brand", null);
        userName = sharedpreferences.getString("KEY_userName", null);
        userLevel = sharedpreferences.getInt("KEY_type", 0);
        lockType = sharedpreferences.getInt("KEY_lock", 0);
        // Get the ActionBar here to configure the way it behaves.
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imgV = toolbar.findViewById(R.id.image_view_secure);
        if (lockType == 1) {
            imgV.setImageResource(R.drawable.secure);
        } else {
            imgV.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryBillActivity.this, ActivitySecond.class);
                // Opens ActivitySecond as a new task and clears the current one, so Back does not
                // return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        new HistoryMenu(HistoryBillActivity.this, AppConfig.getToken());

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_bill_history);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new BillHistoryAdapter(this, items, recyclerView);
        recyclerView.setAdapter(adapter);
        swipeRefresh = findViewById(R.id.swipe_refresh_bill_history);
        swipeRefresh.setOnRefreshListener(this);
        // The first load runs from the view's message queue rather than directly inside onCreate.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (connectionChecker.isNetworkAvailable()) {
                    loadBillHistory();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The adapter calls this when more rows are wanted. A null loading row is added at once
        // and the request follows 2000 ms later.
        adapter.setOnLoadMoreListener(new ActionCallback() {
            @Override
            public void onAction() {
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);
                //Load more data for recyclerview
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: from page 2 and limit 40 this requests page 3 with limit 60.
                        // The counters change only when the delay ends.
                        page = page + 1;
                        pageSize = pageSize + 20;
                        // Clearing the refresh flag makes the response append after the loading
                        // row is removed, instead of replacing the list.
                        isRefreshing = false;
                        if (connectionChecker.isNetworkAvailable()) {
                            loadBillHistory();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);

            }
        });
    }
}
