/*
 * Shows a user's received-balance history as a paged list from the server's balanceHistory
 * endpoint, with pull-to-refresh, load-more on scroll and a floating filter menu. onCreate reads
 * the stored profile and the payment type extra, wires the views, then queues the first load.
 * loadHistory builds an encrypted request from the offset and type, and its response callback
 * appends rows to historyItems or replaces them. pageNumber, offset and refreshing are shared by
 * the refresh, load-more and response paths. They decide whether the progress dialog shows,
 * whether the trailing loading row is removed and whether old rows are cleared; picking a filter
 * restarts the activity with a new type.
 */
package fendaRia.v725.tisyaplus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.ActionCallback;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.ReceivedEntry;

public class HistoryReceiveActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private final String placeholderA = "";
    private final String placeholderB = "";
    protected Handler handler;
    private DeviceHelper connectionHelper;
    private AesCrypto aesCrypto;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressDialog progressDialog;
    /**
     * Rows the adapter is built from: ReceivedEntry objects plus, while a page is loading, one
     * null entry at the end.
     */
    private ArrayList historyItems;
    private String brand;
    private String userName;
    private int userLevel;
    private int lockStatus;
    private String requestData;
    /**
     * Parallel per-response arrays, reallocated to the length of each history array; index i in
     * each describes the same entry, and they are only read back while that entry is built.
     */
    private String[] balToNames;
    private String[] amounts;
    private String[] actuals;
    private String[] payTimes;
    private String[] notes;
    private String[] types;
    /**
     * Value sent as OFFSET: starts at 20, grows by 20 per load-more and goes back to 20 on
     * refresh, so the third page asks with 60.
     */
    private int offset = 20;
    /**
     * Set to 1 in onCreate and raised by each load-more; below 2 means the first page, the only
     * one that uses the progress dialog, while above 1 makes the reply remove the trailing loading
     * row.
     */
    private int pageNumber = 0;
    /**
     * True after a pull-to-refresh, so the reply clears the list before adding rows and skips the
     * no-data branches; it is set back to false only when load-more fires.
     */
    private Boolean refreshing = false;
    private ReceivedHistoryAdapter historyAdapter;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAll, fabRefund, fabReturned, fabTransfer;
    /**
     * Filter sent as P_TYPE, taken from the KEY_payment_type extra; the filter buttons set it to
     * 0, 1, 2 or 3.
     */
    private String paymentType;
    private Toolbar toolbar;

    /**
     * Makes the menu icon shrink to a fifth of its size in 50 ms, then grow back over 150 ms with
     * an overshoot, swapping the picture as the growth starts.
     */
    private void setupIconAnimation() {
        final AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The picture follows the menu's state when the grow phase starts: close while
                // open, filter otherwise.
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened() ? R.drawable.close : R.drawable.filter);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) makes the grow pair start only once the 50 ms shrink has ended.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // The interpolator is set on the whole set, so both phases use the overshoot with tension
        // 2.
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Sends one page request for the current offset and payment type and merges the reply into
     * historyItems; the map's toString text of key=value pairs in braces is encrypted and posted
     * as KEY_DATA, and the reply is decrypted and parsed as JSON.
     */
    private void loadHistory() {

        Map<String, String> formData = new HashMap<>();
        formData.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        formData.put("KEY_USERLEVEL", String.valueOf(userLevel));
        formData.put("OFFSET", String.valueOf(offset));
        // A missing extra leaves paymentType null, which String.valueOf turns into the text null.
        formData.put("P_TYPE", String.valueOf(paymentType));

        try {
            requestData = AesCrypto.encrypt(formData.toString());
        } catch (Exception ex) {
            // If encryption throws, nothing is sent and no dialog has been shown yet.
            return;
        }

        // Only the first page, and not a refresh, blocks the screen with the dialog; later pages
        // show the loading row instead.
        if (pageNumber < 2 && !refreshing) {
            progressDialog.show();
        }

        // Every page goes to the same path; paging is carried only by the OFFSET value inside the
        // encrypted data.
        String url = AppConfig.getServerUrl() + "/balanceHistory";
            // Kept so the error lambda can pass this activity to Toast.
            final HistoryReceiveActivity activity = this;

        Map<String, String> params = new HashMap<>();
        params.put("KEY_DATA", requestData);

        ApiClient.getInstance(this).postRequest(url, params,
                response -> {
                    if (pageNumber < 2) {
                        progressDialog.dismiss();
                    }
                    try {
                        response = AesCrypto.decrypt(response);
                        JSONObject jsonResponse = new JSONObject(response);
                        int success = jsonResponse.getInt("success");

                        // success 1 with data 1 carries rows; data 0 or success 0 means nothing
                        // more to show; any other success code goes to AppConfig.handleHttpError
                        // with the server's error text.
                        if (success == 1) {
                            int data = jsonResponse.getInt("data");

                            if (data == success) {
                                JSONArray history = jsonResponse.getJSONArray("history");

                                balToNames = new String[history.length()];
                                amounts = new String[history.length()];
                                actuals = new String[history.length()];
                                payTimes = new String[history.length()];
                                notes = new String[history.length()];
                                types = new String[history.length()];

                                // On a load-more page the last item is the null loading row;
                                // success is 1 here, so this removes index size - 1.
                                if (pageNumber > 1) {
                                    historyItems.remove(historyItems.size() - success);
                                    historyAdapter.notifyItemRemoved(historyItems.size());
                                }

                                // Cleared after the loading row is taken out and before the loop,
                                // so a refresh replaces the rows with the new page.
                                if (refreshing) {
                                    historyItems.clear();
                                }

                                for (int i = 0; i < history.length(); i++) {

                                    // Each entry needs all six string fields; a missing one makes
                                    // getString throw into the catch below, and rows already added
                                    // stay in the list.
                                    JSONObject history_data = history.getJSONObject(i);

                                    balToNames[i] = history_data.getString("bal_to_name");
                                    amounts[i] = history_data.getString("amount");
                                    actuals[i] = history_data.getString("actual");
                                    payTimes[i] = history_data.getString("paytime");
                                    notes[i] = history_data.getString("note");
                                    types[i] = history_data.getString("type");


                                    ReceivedEntry list_data = new ReceivedEntry(
                                            balToNames[i],
                                            amounts[i],
                                            actuals[i],
                                            payTimes[i],
                                            notes[i],
                                            types[i]);

                                    historyItems.add(list_data);
                                    if (pageNumber > 1) {
                                        historyAdapter.notifyItemInserted(historyItems.size());
                                    }
                                }
                                // The full redraw also covers the first page, where no insert
                                // notices are sent.
                                historyAdapter.notifyDataSetChanged();
                                if (pageNumber > 1) {
                                    // Called only for pages after the first, once their rows are
                                    // in.
                                    historyAdapter.resetLoading();
                                }
                            } else if (data == 0 && !refreshing) {
                                // Only the null loading row goes; real rows stay.
                                if (historyItems.remove(null)) {
                                    historyAdapter.notifyItemRemoved(historyItems.size());
                                }
                            }

                        } else if (success == 0 && !refreshing) {
                            // Like data 0: a non-refreshing reply with success 0 drops only the
                            // loading row, if there is one.
                            if (historyItems.remove(null)) {
                                historyAdapter.notifyItemRemoved(historyItems.size());
                            }
                        } else {
                            if (pageNumber < 2) {
                                progressDialog.dismiss();
                            }
                            AppConfig.handleHttpError(success, jsonResponse.getString("error"));
                        }
                    } catch (Exception e) {
                        if (pageNumber < 2) {
                            progressDialog.dismiss();
                        }
                    }
                },
                error -> {
                    if (pageNumber < 2) {
                        progressDialog.dismiss();
                    }
                    // A failed load-more drops its loading row and steps back a page, so the next
                    // scroll to the end asks for that page again.
                    if (historyItems.remove(null)) {
                        historyAdapter.notifyItemRemoved(historyItems.size());
                        pageNumber = pageNumber - 1;
                        offset = offset - 20;
                        historyAdapter.resetLoading();
                    }
                    // The error text is shown for every failed request, first page or later.
                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Reloads from the first offset: offset goes back to 20 and refreshing makes the reply clear
     * the list; pageNumber is left as it is.
     */
    @Override
    public void onRefresh() {
        offset = 20;
        refreshing = true;
        swipeRefresh.setRefreshing(true);
        // Without a network no request is sent, yet refreshing stays true until the next
        // load-more.
        if (connectionHelper.isNetworkAvailable()) {
            loadHistory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_receive);
        // Created before the adapter, which is built from this list.
        historyItems = new ArrayList<Object>();
        handler = new Handler();

        pageNumber = 0;
        // pageNumber ends at 1 here, so the first reply takes the first-page branches.
        pageNumber = pageNumber + 1;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        connectionHelper = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());

        TabHost host = findViewById(R.id.tabHost);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Received History");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Received History");
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        // Profile values saved in MyPref; missing keys give null brand and name and 0 for level
        // and lock.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = sharedPreferences.getString("KEY_brand", null);
        userName = sharedPreferences.getString("KEY_userName", null);
        userLevel = sharedPreferences.getInt("KEY_type", 0);
        lockStatus = sharedPreferences.getInt("KEY_lock", 0);

        Intent received_intent = getIntent();
        paymentType = received_intent.getStringExtra("KEY_payment_type");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);

        ImageView imageViewSecure = toolbar.findViewById(R.id.image_view_secure);

        // A lock value of 1 shows the secure icon; any other value shows the no-security icon.
        if (lockStatus == 1) {
            imageViewSecure.setImageResource(R.drawable.secure);
        } else {
            imageViewSecure.setImageResource(R.drawable.no_security);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // Home opens ActivitySecond as a new task and clears the current task, so back does not
        // return here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryReceiveActivity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // The HistoryMenu object is not kept; only what its constructor does with this activity
        // and the token has effect.
        new HistoryMenu(this, AppConfig.getToken());

        recyclerView = findViewById(R.id.recycler_view_receive_history);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        historyAdapter = new ReceivedHistoryAdapter(this, historyItems, recyclerView);
        recyclerView.setAdapter(historyAdapter);
        swipeRefresh = findViewById(R.id.swipe_refresh_receive_history);
        swipeRefresh.setOnRefreshListener(this);

        // post queues the first load on the UI thread's message queue, so it runs after onCreate
        // returns.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (connectionHelper.isNetworkAvailable()) {
                    loadHistory();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Fired by the adapter when more rows are wanted: the loading row appears at once, then
        // after 2000 ms pageNumber and offset step up and the request goes out, e.g. from page 1
        // and offset 20 to page 2 and offset 40.
        historyAdapter.setLoadMoreListener(new ActionCallback() {
            @Override
            public void onAction() {
                // a null entry stands for the loading row at the end of the list
                historyItems.add(null);
                historyAdapter.notifyItemInserted(historyItems.size() - 1);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber = pageNumber + 1;
                        offset = offset + 20;
                        // Clearing refreshing here makes the reply append instead of clearing,
                        // even right after a pull-to-refresh.
                        refreshing = false;
                        if (connectionHelper.isNetworkAvailable()) {
                            loadHistory();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }
        });

        fabMenu = findViewById(R.id.menu_green);
        fabMenu.setClosedOnTouchOutside(true);
        setupIconAnimation();

        fabAll = findViewById(R.id.fab_all);
        fabRefund = findViewById(R.id.fab_refund);
        fabReturned = findViewById(R.id.fab_returned);
        fabTransfer = findViewById(R.id.fab_transfer);

        // Each filter button restarts this activity with a new KEY_payment_type and finishes the
        // current one, so paging starts over: all sends 0, transfer 1, returned 2, refund 3.
        fabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryReceiveActivity.this, HistoryReceiveActivity.class);
                intent.putExtra("KEY_payment_type", "0");
                startActivity(intent);
                finish();
            }
        });

        fabRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryReceiveActivity.this, HistoryReceiveActivity.class);
                intent.putExtra("KEY_payment_type", "3");
                startActivity(intent);
                finish();
            }
        });

        fabReturned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryReceiveActivity.this, HistoryReceiveActivity.class);
                intent.putExtra("KEY_payment_type", "2");
                startActivity(intent);
                finish();
            }
        });

        fabTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryReceiveActivity.this, HistoryReceiveActivity.class);
                intent.putExtra("KEY_payment_type", "1");
                startActivity(intent);
                finish();
            }
        });
    }
}
