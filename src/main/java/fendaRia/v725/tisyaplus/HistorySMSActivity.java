/*
 * Shows the user's SMS history as a paged, pull-to-refresh list in the first of two tabs.
 * loadHistory encrypts a request holding the user name, level, row limit and category "1", posts
 * it to the server's /history path, decrypts the reply and turns each entry into an SmsHistoryItem
 * in the list the adapter shows. The first load runs after onCreate. Each load-more adds a null
 * placeholder row, waits two seconds, then raises page and limit before loading. A swipe resets
 * limit and sets refreshing. The page, limit and refreshing fields decide whether the progress
 * dialog shows, whether the placeholder is removed, and whether rows are appended or replace the
 * list.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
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

import app.recharge.ActionCallback;
import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.SmsHistoryAdapter;
import app.recharge.SmsHistoryItem;

public class HistorySMSActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
{
    private RecyclerView recyclerView;
    private SmsHistoryAdapter adapter;
    /**
     * Raw list shared with SmsHistoryAdapter. It holds SmsHistoryItem rows, plus at most one
     * trailing null placeholder while a load-more is pending.
     */
    private ArrayList items;
    protected Handler handler;

    private Toolbar toolbar;
    private String userName, brand;
    private int userLevel, lockState;
    private DeviceHelper connectivity;
    private AesCrypto aesCrypto;
    /**
     * Row count sent as KEY_LIMIT. It starts at 20, rises by 20 per load-more and falls back by 20
     * when a load-more fails, so page n asks for 20 * n rows (page 3 sends 60).
     */
    private int limit = 20;
    /**
     * Set to 1 in onCreate. A value below 2 means the first page, which gets the progress dialog.
     * Above 1 means a load-more reply whose placeholder must be removed.
     */
    private int page = 0;

    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True only between a swipe and the next load-more. While it is set, the reply clears the list
     * instead of appending, and the empty and failure branches leave the list alone.
     */
    private Boolean refreshing = false;

    private final String emptyMessage = "";
    private final String emptyHint = "";

    /**
     * Parallel per-row arrays, rebuilt with the reply's length on every successful load. Index i
     * in each holds the fields of history entry i.
     */
    private String[] senders,senderNames,senderIds,ids,receivers,smsTexts,costs,balances,sendTimes,times,ips,services;
    private int[] statuses,serviceIds;

    private ServiceDatabaseHelper helper;
    private String requestData;

    /**
     * Sends one history request and applies the reply to items. It reads page, limit and
     * refreshing as they stand when each callback runs.
     */
    private void loadHistory()
    {
        // The map's toString form, not JSON, is what gets encrypted and sent.
        Map params = new HashMap();
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_LIMIT", String.valueOf(limit));
        params.put("KEY_CAT", "1");
        try
        {
            requestData = AesCrypto.encrypt(params.toString());
        }
        catch (Exception e)
        {
            // If encryption fails, the method returns before the dialog shows or any request is
            // made.
            return;
        }
        // The blocking dialog appears only for the first page and not during a swipe. Load-more
        // has its own placeholder row, and a swipe has the refresh spinner.
        if(page < 2 && !refreshing)
            progressDialog.show();
        String url = AppConfig.getServerUrl()+"/history";
        Map postData = new HashMap();
        postData.put("KEY_DATA", requestData);

        ApiClient.getInstance(this).postRequest(
                url,
                postData,
                response -> {
                    String encryptedResponse = response;
                    // Dismisses on the same page < 2 test used to show the dialog, before the body
                    // is parsed.
                    if(page < 2) progressDialog.dismiss();

                    try
                    {
                        String decryptedResponse = AesCrypto.decrypt(encryptedResponse);

                        JSONObject obj = new JSONObject(decryptedResponse);
                        int success = obj.getInt("success");

                        if (success == 1)
                        {
                            // success 1 with data 1 carries rows. With data 0 it means nothing
                            // more to show.
                            int data = obj.getInt("data");

                            if(data == 1)
                            {
                                JSONArray history = obj.getJSONArray("history");
                                senders = new String[history.length()];
                                senderNames = new String[history.length()];
                                senderIds = new String[history.length()];
                                ids = new String[history.length()];
                                receivers = new String[history.length()];
                                smsTexts = new String[history.length()];
                                costs = new String[history.length()];
                                balances = new String[history.length()];
                                sendTimes = new String[history.length()];
                                times = new String[history.length()];
                                ips = new String[history.length()];
                                statuses = new int[history.length()];
                                services = new String[history.length()];
                                serviceIds = new int[history.length()];

                                // On a load-more reply, the last item is the null placeholder
                                // added by the load-more listener. It is removed before new rows
                                // are appended.
                                if(page > 1) { items.remove(items.size() - 1);
                                    adapter.notifyItemRemoved(items.size());
                                }

                                // A swipe reply replaces everything. This runs after the
                                // placeholder step, so a list already emptied here is simply
                                // refilled.
                                if(refreshing) { items.clear();
                                }

                                int i;
                                for (i = 0; i < history.length(); i++)
                                {
                                    // getString and getInt throw if a key is missing. That jumps
                                    // to the catch below, and rows already added in this loop stay
                                    // in items.
                                    JSONObject order = history.getJSONObject(i);
                                    senders[i] = order.getString("sender");
                                    senderNames[i] = order.getString("sender_name");
                                    senderIds[i] = order.getString("sender_id");
                                    ids[i] = order.getString("id");
                                    receivers[i] = order.getString("receiver");
                                    smsTexts[i] = order.getString("sms");
                                    statuses[i] = order.getInt("status");
                                    sendTimes[i] = order.getString("send_time");
                                    costs[i] = order.getString("mycost");
                                    balances[i] = order.getString("bal");
                                    times[i] = order.getString("time");
                                    ips[i] = order.getString("ip");
                                    services[i] = order.getString("service");
                                    serviceIds[i] = order.getInt("service_id");

                                    // Only some of the parsed arrays feed the item. The
                                    // constructor order differs from the parse order: receiver
                                    // comes before senderId.
                                    items.add(new SmsHistoryItem(senders[i],senderNames[i],receivers[i],senderIds[i],smsTexts[i],costs[i],
                                            times[i],sendTimes[i],ips[i],statuses[i],services[i],serviceIds[i]));

                                    if(page > 1)
                                        adapter.notifyItemInserted(items.size());
                                }

                                // Redraws the whole list after the per-row insert notices, so both
                                // first-page and refresh results appear.
                                adapter.notifyDataSetChanged();

                                // Lets the adapter fire the load-more listener again. It is only
                                // needed after a load-more, which is what set the trigger.
                                if(page > 1) adapter.resetLoadTrigger();

                            }
                            else if(data == 0 && !refreshing)
                            {
                                // With no more rows, the trailing item, normally the placeholder,
                                // is dropped. During a swipe this branch is skipped.
                                if(items.size() > 0)
                                    items.remove(items.size() - 1);
                                adapter.notifyItemRemoved(items.size());
                            }
                        }
                        else if(success == 0 && !refreshing)
                        {
                            // success 0 gets the same tail removal as an empty data reply.
                            if(items.size() > 0)
                                items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());
                        }
                        else
                        {
                            // Any other success code is passed with the server's "error" text to
                            // AppConfig.handleHttpError.
                            if(page < 2) progressDialog.dismiss();
                            AppConfig.handleHttpError(success, obj.getString("error"));
                        }

                    }
                    catch (Exception ex)
                    {
                        // A decrypt or JSON failure only closes the dialog. items stays as it was
                        // left at the failure point.
                        if(page < 2)
                            progressDialog.dismiss();
                    }
                },
                error -> {
                    if(page < 2)
                        progressDialog.dismiss();
                    // Network failure shows the request error text. A failed load-more drops its
                    // placeholder and steps back a page, so the next scroll to the end asks for
                    // the same rows again.
                    Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
                    // The null check tells a failed load-more apart from a failed first load or
                    // swipe. Only the first undoes the page and limit bump.
                    if(items.size() > 0 && items.get(items.size() - 1) == null)
                    {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                        page--;
                        limit = limit - 20;
                        adapter.resetLoadTrigger();
                    }
                });
    }

    /**
     * Restarts from the first 20 rows. The response handler clears items because refreshing is
     * set. page is not changed here.
     */
    @Override
    public void onRefresh()
    {
        limit = 20;
        refreshing = true;

        swipeRefresh.setRefreshing(true);

        if(connectivity.isNetworkAvailable())
        {
            loadHistory();
        }
        else
        {
            Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
        }
        // Stops the spinner as soon as loadHistory returns. The response callbacks never touch
        // swipeRefresh.
        swipeRefresh.setRefreshing(false);

    }

    /**
     * Builds the screen, reads the stored user settings, wires the list, swipe and load-more
     * listeners, and schedules the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sms_history);

        helper = new ServiceDatabaseHelper(this);

        handler = new Handler();
        items = new ArrayList();
        // Starting at 1 makes the first reply count as the first page in every page < 2 and page >
        // 1 test.
        page = 1;

        progressDialog = new ProgressDialog(HistorySMSActivity.this);
        progressDialog.setMessage("Loading.....");
        // The dialog cannot be dismissed by the user. Only the response and error callbacks close
        // it.
        progressDialog.setCancelable(false);

        connectivity = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("SMS History");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("SMS History");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Reports");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Reports");
        tabHost.addTab(tabSpec);

        // userLevel from KEY_type is sent with every request. KEY_lock equal to 1 selects the
        // secure icon, and any other value, including the default 0, selects the other.
        final SharedPreferences reader = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = reader.getString("KEY_brand", null);
        userName = reader.getString("KEY_userName", null);
        userLevel = reader.getInt("KEY_type", 0);
        lockState = reader.getInt("KEY_lock", 0);

        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView imgSecurityState = (ImageView)toolbar.findViewById(R.id.image_view_secure);
        if(lockState == 1)
            imgSecurityState.setImageResource(R.drawable.secure);
        else
            imgSecurityState.setImageResource(R.drawable.no_security);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent secondAct = new Intent(HistorySMSActivity.this,ActivitySecond.class);
                // NEW_TASK together with CLEAR_TASK clears the current task, so the home screen
                // becomes its only activity and this screen is not kept behind it.
                secondAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(secondAct);
            }
        });

        final HistoryMenu historyMenu = new HistoryMenu(this,AppConfig.getToken());

        recyclerView = findViewById(R.id.recycler_view_sms_history);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // The adapter gets the same items reference. Every change below must be followed by a
        // notify call so the adapter's view stays in step.
        adapter = new SmsHistoryAdapter(HistorySMSActivity.this,items,recyclerView);
        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipe_refresh_sms_history);
        swipeRefresh.setOnRefreshListener(this);

        // Defers the first load to a UI-thread run after onCreate returns, when the dialog and
        // adapter are ready.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(connectivity.isNetworkAvailable())
                    loadHistory();
                else
                    Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
            }
        });

        adapter.setOnLoadMoreListener(new ActionCallback()
        {
            @Override
            public void onAction()
            {
                // Appends the null placeholder row right away. The success handler removes it when
                // page > 1, and the error callback removes it after a failed load-more.
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);
                // After a 2000 ms delay, moves to the next page, widens limit by 20 and clears
                // refreshing, so the reply is appended rather than replacing the list.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        page++;
                        limit = limit + 20;
                        refreshing = false;
                        if(connectivity.isNetworkAvailable())
                            loadHistory();
                        else
                            Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
                    }
                },2000);
            }
        });
    }

}
