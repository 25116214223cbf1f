/*
 * Shows a paged payment history for one reseller, chosen by the KEY_rsId, KEY_rsName and
 * KEY_payment_type launch extras, with pull-to-refresh and load-more. requestHistory encrypts the
 * reseller id, name, offset and payment type into a single KEY_DATA field and posts it.
 * parseHistoryResponse decrypts the reply and appends, replaces or trims rows in historyItems,
 * which PaymentHistoryAdapter2 displays. Three fields hold the shared paging state: onCreate
 * starts at page 1, load-more adds a null loading row and then raises page by 1 and offset by 20,
 * onRefresh sets reloading, and undoLoadMore steps page and offset back after a failed load-more.
 * The floating action menu relaunches this activity with another payment type and finishes the
 * current one.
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
import app.recharge.PaymentHistoryItem;
import app.recharge.ActionCallback;
import app.recharge.AppConfig;
import app.recharge.PaymentHistoryAdapter2;
import app.recharge.HistoryMenu;

public class history_payment_RSR_Activity extends androidx.appcompat.app.AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private PaymentHistoryAdapter2 historyAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private DeviceHelper connectivity;
    /**
     * Blocking dialog, shown only for the first-page request and never for a refresh or a
     * load-more.
     */
    private ProgressDialog loadingDialog;
    /**
     * Hold only the latest page's values; the rows shown come from the items in historyItems.
     */
    private String[] amounts,actuals,paytimes,notes,types;
    private int lockState,userType;
    private String rsId, rsName, paymentType;
    /**
     * Ciphertext of the most recent request map, sent as KEY_DATA.
     */
    private String requestData;

    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAll,fabRefund,fabReturned,fabTransfer;

    /**
     * Sent as OFFSET. It starts at 20 and moves in steps of 20. For example, the first load sends
     * 20, one load-more sends 40, and a second sends 60.
     */
    private int offset = 20;
    /**
     * Set to 1 in onCreate and raised by each load-more. page > 1 marks a reply that must replace
     * the trailing loading row and use incremental notifications.
     */
    private int page = 0;
    /**
     * True after a pull-to-refresh, so the next reply with rows replaces the list. A load-more
     * sets it back to false.
     */
    private Boolean reloading = false;
    /**
     * Shared with the adapter by reference; a null element stands for the loading row.
     */
    private ArrayList historyItems;
    protected Handler handler;

    /**
     * Builds the icon animation the fab menu plays when it toggles. The icon shrinks to 20% in 50
     * ms, then grows back to full size in 150 ms. At the start of the grow phase its image becomes
     * close when the menu reports opened and filter otherwise. OvershootInterpolator(2) lets the
     * grow step pass full size before settling.
     */
    private void setupFabIconAnimation() {

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened() ? R.drawable.close : R.drawable.filter);
            }
        });

        // play().with() runs the X and Y scales together; after(scaleOutX) starts the grow pair
        // only when the shrink has ended.
        set.play(scaleOutX).with(scaleOutY);
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Applies one page of the reply. data == 1 carries rows and data == 0 means there are no more.
     * An unreadable reply shows a server error and undoes a load-more.
     */
    private void parseHistoryResponse(String response) {
        String historyDecrypted;
        int success, data;

        try {
            historyDecrypted = AesCrypto.decrypt(response);
            JSONObject jsonObject = new JSONObject(historyDecrypted);
            success = jsonObject.getInt("success");
            // Any success value other than 1 sends the code and error text to
            // AppConfig.handleHttpError without touching the list.
            if (success == 1) {
                data = jsonObject.getInt("data");
                if (data == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("history");
                    amounts = new String[jsonArray.length()];
                    actuals = new String[jsonArray.length()];
                    paytimes = new String[jsonArray.length()];
                    notes = new String[jsonArray.length()];
                    types = new String[jsonArray.length()];
                    // For a load-more reply, the null loading row added by the load-more listener
                    // is still last, so it is removed before the new rows go in.
                    if (page > 1) {
                        historyItems.remove(historyItems.size() - 1);
                        historyAdapter.notifyItemRemoved(historyItems.size());
                    }
                    // After a pull-to-refresh the list is emptied, so this page replaces the old
                    // rows instead of being appended to them.
                    if (reloading) {
                        historyItems.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        amounts[i] = object.getString("amount");
                        actuals[i] = object.getString("actual");
                        paytimes[i] = object.getString("paytime");
                        notes[i] = object.getString("note");
                        types[i] = object.getString("type");
                        historyItems.add(new PaymentHistoryItem(amounts[i], actuals[i], paytimes[i],notes[i], types[i]));
                        // Per-row inserts are reported only for load-more pages. The
                        // notifyDataSetChanged after the loop refreshes the whole list in every
                        // case.
                        if (page > 1) { historyAdapter.notifyItemInserted(historyItems.size()); }
                    }
                    historyAdapter.notifyDataSetChanged();
                    // resetLoading is called only after a load-more page, so the adapter can
                    // request the following page.
                    if (page > 1) { historyAdapter.resetLoading(); }
                } else if (data == 0) {
                    if(historyItems.size() >0){
                        historyItems.remove(historyItems.size() - 1);
                    }
                    historyAdapter.notifyItemRemoved(historyItems.size());
                }
            } else {
                String message = jsonObject.getString("error");
                AppConfig.handleHttpError(success, message);
            }

        } catch (Exception e) {
            Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
            // Has an effect only when a loading row is last, so a failed first page or refresh
            // leaves the list unchanged.
            undoLoadMore();
        }

    }

    /**
     * After a failed load-more, drops the trailing loading row, steps page and offset back so the
     * next load-more asks for the same rows again, and lets the adapter load more again. A failed
     * first page or refresh has no loading row and is left as it is.
     */
    private void undoLoadMore() {
        // The null check identifies the loading row, so a real last row is never removed. Example:
        // a failed request at page 2 and offset 40 goes back to page 1 and offset 20.
        if (historyItems.size() > 0 && historyItems.get(historyItems.size() - 1) == null) {
            historyItems.remove(historyItems.size() - 1);
            historyAdapter.notifyItemRemoved(historyItems.size());
            page = page - 1;
            offset = offset - 20;
            historyAdapter.resetLoading();
        }
    }

    /**
     * Encrypts the request map's toString() form with AesCrypto and posts it as the single
     * KEY_DATA field to /rsPayHistory. A reply goes to parseHistoryResponse and a network error to
     * undoLoadMore. If encryption throws, nothing is sent and no dialog is shown.
     */
    private void requestHistory() {
        Map<String, String> map  = new HashMap<>();
        map.put("RSID", rsId);
        map.put("RSUSERNAME",rsName);
        map.put("OFFSET",String.valueOf(offset));
        map.put("P_TYPE",String.valueOf(paymentType));

        try {
            requestData = AesCrypto.encrypt(map.toString());
        } catch (Exception ignored) {
            return;
        }

        // The dialog appears only for the first load; a refresh shows the swipe indicator instead,
        // and a load-more shows the loading row.
        if (page< 2 && !reloading) {
            loadingDialog.show();
        }
        String url = AppConfig.getServerUrl() + "/rsPayHistory";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("KEY_DATA", requestData);

        ApiClient apiClient = ApiClient.getInstance(this);
        apiClient.postRequest(url, requestMap,
                response -> {
                    // Also reached after a refresh, when the dialog was never shown; dismiss on a
                    // dialog that is not showing does nothing.
                    if (page< 2 ) {
                        loadingDialog.dismiss();
                    }
                    parseHistoryResponse(response);
                }, error -> {
                    if (page< 2 ) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(this,error.toString(),Toast.LENGTH_SHORT).show();
                    // Rolls back a failed load-more so the same page can be requested again.
                    undoLoadMore();
                });
    }

    /**
     * Resets offset to 20 and sets reloading so the reply replaces the list; page keeps its
     * current value. The request is asynchronous, so the swipe indicator is hidden right after it
     * is sent, not when the reply arrives.
     */
    @Override
    public void onRefresh() {
        offset = 20;
        reloading = true;
        swipeRefresh.setRefreshing(true);
        if(connectivity.isNetworkAvailable()) {
            requestHistory();
        } else  {
            Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_payment_reseller);

        connectivity = new DeviceHelper(getApplicationContext());
        historyItems = new ArrayList();
        handler = new Handler();
        // page starts at 1 here rather than the field's 0, so the first reply is handled as a
        // first page.
        page = 1;
        TabHost tabs = findViewById(R.id.tabHost);
        // setup() must run before addTab for a TabHost found through findViewById.
        tabs.setup();
        TabHost.TabSpec spec = tabs.newTabSpec("Payment History");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Payment History");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabs.addTab(spec);

        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        userType = sp.getInt("KEY_type", 0);
        lockState = sp.getInt("KEY_lock", 0);

        // These three extras identify the reseller and the payment-type filter sent with every
        // request, and the filter buttons pass them on.
        Intent intent = getIntent();
        rsId = intent.getStringExtra("KEY_rsId");
        rsName = intent.getStringExtra("KEY_rsName");
        paymentType = intent.getStringExtra("KEY_payment_type");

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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(history_payment_RSR_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Not cancelable, so it stays until a requestHistory callback dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading.....");
        loadingDialog.setCancelable(false);

        // The menu object is not stored; only its constructor runs, given this activity and the
        // token.
        new HistoryMenu(this,AppConfig.getToken());

        recyclerView = findViewById(R.id.recycler_view_reseller_payment);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(history_payment_RSR_Activity.this, RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        historyAdapter = new PaymentHistoryAdapter2(history_payment_RSR_Activity.this,historyItems,recyclerView);
        recyclerView.setAdapter(historyAdapter);

        swipeRefresh = findViewById(R.id.swipe_refresh_reseller_payment);
        // This activity is the refresh listener; see onRefresh.
        swipeRefresh.setOnRefreshListener(this);

        // Defers the first network check and request until the RecyclerView's posted work runs,
        // after the adapter is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(connectivity.isNetworkAvailable()) {
                    requestHistory();
                } else  {
                    Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
                }
            }

        });

        // On a load-more request, a null loading row is shown at once, and the next page is
        // requested 2000 ms later through handler.
        historyAdapter.setLoadMoreListener(new ActionCallback() {
            @Override
            public void onAction() {

                // null entry stands for the loading row until the next page arrives
                historyItems.add(null);
                historyAdapter.notifyItemInserted(historyItems.size() - 1);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Page and offset advance before the request, so it asks for the next 20
                        // rows and the reply is handled as a load-more; undoLoadMore reverses both
                        // on failure.
                        page = page + 1;
                        offset = offset + 20;
                        reloading = false;
                        if(connectivity.isNetworkAvailable()) {
                            requestHistory();
                        } else  {
                            Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }
        });

        fabMenu = findViewById(R.id.menu_green);
        // A touch anywhere outside the open menu closes it.
        fabMenu.setClosedOnTouchOutside(true);
        setupFabIconAnimation();

        fabAll = findViewById(R.id.fab_all);
        fabRefund = findViewById(R.id.fab_refund);
        fabReturned = findViewById(R.id.fab_returned);
        fabTransfer = findViewById(R.id.fab_transfer);

        // Each filter button relaunches this activity with the same reseller and a new
        // KEY_payment_type, then finishes the current instance so it is not left on the back
        // stack. The values are all "0", transfer "1", returned "2" and refund "3".
        fabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(history_payment_RSR_Activity.this, history_payment_RSR_Activity.class);
                intent.putExtra("KEY_rsId",rsId);
                intent.putExtra("KEY_rsName",rsName);
                intent.putExtra("KEY_payment_type","0");
                startActivity(intent);
                finish();
            }
        });

        fabRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(history_payment_RSR_Activity.this, history_payment_RSR_Activity.class);
                intent.putExtra("KEY_rsId",rsId);
                intent.putExtra("KEY_rsName",rsName);
                intent.putExtra("KEY_payment_type","3");
                startActivity(intent);
                finish();
            }
        });

        fabReturned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(history_payment_RSR_Activity.this, history_payment_RSR_Activity.class);
                intent.putExtra("KEY_rsId",rsId);
                intent.putExtra("KEY_rsName",rsName);
                intent.putExtra("KEY_payment_type","2");
                startActivity(intent);
                finish();
            }
        });

        fabTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(history_payment_RSR_Activity.this, history_payment_RSR_Activity.class);
                intent.putExtra("KEY_rsId",rsId);
                intent.putExtra("KEY_rsName",rsName);
                intent.putExtra("KEY_payment_type","1");
                startActivity(intent);
                finish();
            }
        });

    }

}
