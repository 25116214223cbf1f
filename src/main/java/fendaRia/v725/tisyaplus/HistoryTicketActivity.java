/*
 * Shows the user's ticket history as a paged, pull-to-refresh list in the first of two tabs. It
 * follows the same flow as the SMS history screen, but with category "9" and TicketHistoryItem
 * rows built from route, date, note and detail fields. loadTickets encrypts the user name, level,
 * row limit and category, posts them to the server's /history path, decrypts the reply and updates
 * the items list the adapter displays. The page, limit and refreshing fields tie the three entry
 * points together: the deferred first load, a swipe that replaces the list, and a delayed
 * load-more that appends after a null placeholder row. Placeholder cleanup in the empty, failure
 * and error paths looks for the null row by value, not by position.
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
import app.recharge.TicketHistoryAdapter;
import app.recharge.TicketHistoryItem;

public class HistoryTicketActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
{
    private RecyclerView recyclerView;
    private TicketHistoryAdapter adapter;
    /**
     * Backing list shared by reference with TicketHistoryAdapter. It holds TicketHistoryItem rows
     * and, while a load-more is waiting, one null placeholder.
     */
    private ArrayList items;
    protected Handler handler;

    private Toolbar toolbar;
    private String userName, brand;
    private int userLevel, lockState;
    DeviceHelper connectivity;
    private AesCrypto aesCrypto;
    /**
     * Requested row count. It is 20 on the first load and after a swipe, grows by 20 per load-more
     * (page 2 sends 40), and shrinks by 20 when a load-more fails.
     */
    private int limit = 20;
    /**
     * onCreate sets this to 1. Values under 2 control the progress dialog, and values over 1 mark
     * a reply to a load-more.
     */
    private int page = 0;

    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set by onRefresh and cleared by the load-more runnable. It makes the reply clear items and
     * keeps the empty and failure branches from touching the list.
     */
    private Boolean refreshing = false;

    private final String emptyMessage = "";
    private final String emptyHint = "";

    /**
     * One array per ticket field, each sized to the reply's history length and indexed by entry
     * position.
     */
    private String[] ids,senders,senderNames,numbers,optNames,flyFrom,flyTo,fromDates,outDates,notes,details,lastUpdates,times,ips,services;
    private int[] statuses,serviceIds;

    private ServiceDatabaseHelper helper;
    private String requestData;

    /**
     * Builds, encrypts and posts a single history request. Its callbacks then use the current page
     * and refreshing values to decide how items changes.
     */
    private void loadTickets()
    {
        // Only the map's toString output is encrypted. The server receives it as the single
        // KEY_DATA post field.
        Map params = new HashMap();
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_LIMIT", String.valueOf(limit));
        params.put("KEY_CAT", "9");

        try
        {
            requestData = AesCrypto.encrypt(params.toString());
        }
        catch (Exception e)
        {
            // An encryption failure ends the call silently, before the dialog or the network
            // request.
            return;
        }

        // The dialog is shown only for the first page outside a swipe. Load-more and swipe show
        // their own progress instead.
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
                    // Uses the same page < 2 condition as the show, so the dialog is closed before
                    // parsing starts.
                    if(page < 2) progressDialog.dismiss();

                    try
                    {
                        String decryptedResponse = AesCrypto.decrypt(encryptedResponse);

                        JSONObject obj = new JSONObject(decryptedResponse);
                        int success = obj.getInt("success");

                        if (success == 1)
                        {
                            // Within success 1, data 1 means rows are present, and data 0 means
                            // there are none.
                            int data = obj.getInt("data");

                            if(data == 1)
                            {
                                JSONArray history = obj.getJSONArray("history");
                                ids = new String[history.length()];
                                senders = new String[history.length()];
                                senderNames = new String[history.length()];
                                numbers = new String[history.length()];
                                optNames = new String[history.length()];
                                flyFrom = new String[history.length()];
                                flyTo = new String[history.length()];
                                fromDates = new String[history.length()];
                                outDates = new String[history.length()];
                                notes = new String[history.length()];
                                details = new String[history.length()];
                                lastUpdates = new String[history.length()];
                                times = new String[history.length()];
                                ips = new String[history.length()];
                                statuses = new int[history.length()];
                                services = new String[history.length()];
                                serviceIds = new int[history.length()];

                                // A load-more reply first removes the trailing null placeholder by
                                // position, then appends the new rows after the last real ticket.
                                if(page > 1) { items.remove(items.size() - 1);
                                    adapter.notifyItemRemoved(items.size());
                                }

                                // A swipe reply empties the list, so the rows below replace it
                                // completely.
                                if(refreshing) { items.clear();
                                }

                                int i;
                                for (i = 0; i < history.length(); i++)
                                {
                                    // A missing key throws and lands in the catch below. Rows
                                    // added before that point remain in items.
                                    JSONObject order = history.getJSONObject(i);
                                    ids[i] = order.getString("id");
                                    senders[i] = order.getString("sender");
                                    senderNames[i] = order.getString("sender_name");
                                    numbers[i] = order.getString("number");
                                    flyFrom[i] = order.getString("fly_from");
                                    flyTo[i] = order.getString("fly_to");
                                    fromDates[i] = order.getString("from_date");
                                    outDates[i] = order.getString("out_date");
                                    optNames[i] = order.getString("opt_name");
                                    notes[i] = order.getString("note");
                                    details[i] = order.getString("details");
                                    lastUpdates[i] = order.getString("last_update");
                                    times[i] = order.getString("time");
                                    ips[i] = order.getString("ip");
                                    statuses[i] = order.getInt("status");
                                    services[i] = order.getString("service");
                                    serviceIds[i] = order.getInt("service_id");

                                    // Constructor order differs from parse order. optNames goes
                                    // ahead of numbers, and the last-update value is passed where
                                    // the time field would otherwise sit.
                                    items.add(new TicketHistoryItem(ids[i],senders[i],senderNames[i],optNames[i],numbers[i],
                                            flyFrom[i],flyTo[i],fromDates[i],outDates[i],notes[i],details[i],lastUpdates[i],
                                            ips[i],statuses[i],services[i],serviceIds[i]));

                                    if(page > 1)
                                        adapter.notifyItemInserted(items.size());
                                }

                                // A full redraw after the loop makes first-page and refresh
                                // results visible, in addition to the per-row insert notices.
                                adapter.notifyDataSetChanged();

                                // Re-arms the adapter's load-more trigger after a load-more has
                                // been answered.
                                if(page > 1) adapter.resetLoadTrigger();

                            }
                            else if(data == 0 && !refreshing)
                            {
                                // Empty result: drop the placeholder (the null item) if there is
                                // one; real rows stay.
                                if(items.remove(null))
                                    adapter.notifyItemRemoved(items.size());
                            }
                        }
                        else if(success == 0 && !refreshing)
                        {
                            // remove(null) drops the first null element and returns whether one
                            // was found. A reply with no placeholder leaves the rows and sends no
                            // notice.
                            if(items.remove(null))
                                adapter.notifyItemRemoved(items.size());
                        }
                        else
                        {
                            // Codes other than 0 and 1 go to AppConfig.handleHttpError together
                            // with the reply's "error" string.
                            if(page < 2) progressDialog.dismiss();
                            AppConfig.handleHttpError(success, obj.getString("error"));
                        }

                    }
                    catch (Exception ex)
                    {
                        // A decrypt or JSON error only closes the dialog. items keeps whatever
                        // state it had reached.
                        if(page < 2)
                            progressDialog.dismiss();
                    }
                },
                error -> {
                    if(page < 2)
                        progressDialog.dismiss();
                    // The error toast is shown on every page. A failed load-more also drops its
                    // placeholder and steps back a page, so the next scroll asks for it again.
                    if(items.remove(null)) {
                        adapter.notifyItemRemoved(items.size());
                        page--;
                        limit = limit - 20;
                        adapter.resetLoadTrigger();
                    }
                    Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Swipe-to-refresh resets limit to 20 and marks the next reply as a full replacement. page is
     * left at its current value.
     */
    @Override
    public void onRefresh()
    {
        limit = 20;
        refreshing = true;

        swipeRefresh.setRefreshing(true);

        if(connectivity.isNetworkAvailable())
        {
            loadTickets();
        }
        else
        {
            Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
        }
        // Called right after loadTickets returns, so the spinner does not wait for the response
        // callbacks.
        swipeRefresh.setRefreshing(false);

    }

    /**
     * Sets up the tabs, toolbar, list and listeners from stored preferences, then queues the first
     * ticket load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_ticket);

        helper = new ServiceDatabaseHelper(this);

        handler = new Handler();
        items = new ArrayList();
        // Starting page at 1 means the first reply counts as the first page: it gets the dialog
        // and has no placeholder to remove.
        page = 1;

        progressDialog = new ProgressDialog(HistoryTicketActivity.this);
        progressDialog.setMessage("Loading.....");
        // Non-cancelable, so only the callbacks of loadTickets can close it.
        progressDialog.setCancelable(false);

        connectivity = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("Ticket History");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("Ticket History");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Reports");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Reports");
        tabHost.addTab(tabSpec);

        // KEY_type becomes the level sent in each request. A KEY_lock value of exactly 1 shows the
        // secure icon, and anything else shows the other.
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
                Intent secondAct = new Intent(HistoryTicketActivity.this, ActivitySecond.class);
                // CLEAR_TASK combined with NEW_TASK starts the home screen in a cleared task,
                // dropping this activity from the back stack.
                secondAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(secondAct);
            }
        });

        final HistoryMenu RechargeHistoryMenu = new HistoryMenu(this,AppConfig.getToken());

        recyclerView = findViewById(R.id.recycler_view_ticket_history);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // The adapter shares the items list itself. Every change made to items here is followed by
        // a matching notify call.
        adapter = new TicketHistoryAdapter(HistoryTicketActivity.this,items,recyclerView);
        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipe_refresh_ticket_history);
        swipeRefresh.setOnRefreshListener(this);

        // Queues the first load onto the UI thread so it runs after onCreate has finished setting
        // up the adapter and dialog.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(connectivity.isNetworkAvailable())
                    loadTickets();
                else
                    Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
            }
        });

        adapter.setOnLoadMoreListener(new ActionCallback()
        {
            @Override
            public void onAction()
            {
                // Adds the null placeholder at once. The reply or error callback later removes it,
                // and the error callback also undoes the page bump.
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);
                // Waits 2000 ms, then advances page, adds 20 to limit and clears refreshing, so a
                // reply after a swipe is appended rather than replacing the list.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        page++;
                        limit = limit + 20;
                        refreshing = false;
                        if(connectivity.isNetworkAvailable())
                            loadTickets();
                        else
                            Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
                    }
                },2000);
            }
        });
    }

}
