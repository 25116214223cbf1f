/*
 * Shows a paged list of the user's payment records, filtered by a type code taken from the
 * launching intent. onCreate reads the stored profile, sets up the tabs, toolbar, list and filter
 * menu, then queues the first load. Every load goes through loadPaymentHistory, which encrypts the
 * request, posts it to the server and adds the decrypted rows to historyItems, the list it shares
 * with the adapter. The first load, pull-to-refresh and scroll-to-end paging are told apart only
 * by pageIndex, offset and isRefreshing. Each filter button restarts this activity with a
 * different type code.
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
import app.recharge.PaymentHistoryAdapter;
import app.recharge.PaymentHistoryItem2;
import app.recharge.HistoryMenu;

public class HistoryPaymentActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private androidx.appcompat.widget.Toolbar toolbar;
    private FloatingActionMenu menu;
    private FloatingActionButton allFab,refundFab,returnedFab,transferFab;
    private String brand, userName, paymentType;
    /**
     * offset is sent to the server as OFFSET; it starts at 20 and grows by 20 for each extra page,
     * so the second page sends 40. pageIndex counts loaded pages, and a value of 2 or more marks a
     * load-more request, which skips the progress dialog and expects a null progress row at the
     * end of the list.
     */
    private int userLevel, lockStatus, offset = 20, pageIndex = 0;
    private RecyclerView recyclerView;
    private PaymentHistoryAdapter historyAdapter;
    private DeviceHelper connectivityHelper;
    private String requestData;
    private AesCrypto aesCrypto;
    private ProgressDialog progressDialog;
    /**
     * True only for a pull-to-refresh load, whose rows replace the list instead of being appended;
     * load-more sets it back to false before loading.
     */
    private Boolean isRefreshing = false;
    protected Handler handler;
    /**
     * The adapter is given this same list object, so each add or remove here is followed by an
     * adapter notify call. A null entry stands for the progress row shown while the next page
     * loads.
     */
    private ArrayList historyItems;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Rebuilt from each response, sized to that response's history array, and filled in the same
     * order as the rows.
     */
    private String[] balToNames, amounts, actualAmounts, payTimes, notes, types;
    private final String blankTextA = "", blankTextB = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_payment);
        historyItems = new ArrayList<>();
        handler = new Handler();
        // Moves pageIndex from 0 to 1, so the first load counts as page one and shows the progress
        // dialog.
        pageIndex++;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // The dialog cannot be dismissed by the user; every response or error path for page one
        // dismisses it.
        progressDialog.setCancelable(false);
        connectivityHelper = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());
        TabHost tab = findViewById(R.id.tabHost);
        tab.setup();
        TabHost.TabSpec specs = tab.newTabSpec("Payment History");
        specs.setContent(R.id.tab1);
        specs.setIndicator("Payment History");
        tab.addTab(specs);
        TabHost.TabSpec spec = tab.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tab.addTab(spec);
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = sharedPreferences.getString("KEY_brand", null);
        userName = sharedPreferences.getString("KEY_userName", null);
        userLevel = sharedPreferences.getInt("KEY_type", 0);
        lockStatus = sharedPreferences.getInt("KEY_lock", 0);
        // When the intent has no such extra this is null, and String.valueOf later sends the text
        // "null" as P_TYPE.
        paymentType = getIntent().getStringExtra("KEY_payment_type");
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageView_secure = toolbar.findViewById(R.id.image_view_secure);
        // A lock value of 1 shows the secure icon; any other value, including the default 0, shows
        // the other icon.
        if (lockStatus == 1) {
            imageView_secure.setImageResource(R.drawable.secure);
        }
        else {
            imageView_secure.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // Opens ActivitySecond as the root of a fresh task, clearing this activity and anything
        // stacked with it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryPaymentActivity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        new HistoryMenu(this, AppConfig.getToken());
        recyclerView = findViewById(R.id.recycler_view_payment_history);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        historyAdapter = new PaymentHistoryAdapter(HistoryPaymentActivity.this, historyItems, recyclerView);
        recyclerView.setAdapter(historyAdapter);
        swipeRefresh = findViewById(R.id.swipe_refresh_payment_history);
        swipeRefresh.setOnRefreshListener(this);
        // Posting to the view's queue runs the first load after onCreate has returned and the list
        // is in place.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (DeviceHelper.isNetworkAvailable())
                    loadPaymentHistory();
                else
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        });
        // Called by the adapter when the end of the list is reached. The null row is added at
        // once, and the page is requested 2000 ms later.
        historyAdapter.setLoadMoreListener(new ActionCallback() {
            @Override
            public void onAction() {
                // Add progress item
                historyItems.add(null);
                historyAdapter.notifyItemInserted(historyItems.size() - 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex and offset move together, so a response with pageIndex above 1
                        // knows it must remove the trailing null row before adding rows.
                        pageIndex++;
                        offset += 20;
                        // Clearing the flag makes this response append to the list rather than
                        // clear it.
                        isRefreshing = false;
                        if (DeviceHelper.isNetworkAvailable())
                            loadPaymentHistory();
                        else
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }, 2000);
            }
        });
        menu = findViewById(R.id.menu_green);
        menu.setClosedOnTouchOutside(true);
        setupIconToggleAnimation();
        allFab = findViewById(R.id.fab_all);
        refundFab = findViewById(R.id.fab_refund);
        returnedFab = findViewById(R.id.fab_returned);
        transferFab = findViewById(R.id.fab_transfer);

        // Each filter button starts a new copy of this activity with its own type code and
        // finishes this one, so Back does not return to the previous filter.
        allFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryPaymentActivity.this, HistoryPaymentActivity.class);
                intent.putExtra("KEY_payment_type","0");
                startActivity(intent);
                finish();
            }
        });

        refundFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryPaymentActivity.this, HistoryPaymentActivity.class);
                intent.putExtra("KEY_payment_type","3");
                startActivity(intent);
                finish();
            }
        });

        returnedFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryPaymentActivity.this, HistoryPaymentActivity.class);
                intent.putExtra("KEY_payment_type","2");
                startActivity(intent);
                finish();
            }
        });

        transferFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryPaymentActivity.this, HistoryPaymentActivity.class);
                intent.putExtra("KEY_payment_type","1");
                startActivity(intent);
                finish();
            }
        });
    }

    /*
    * Loading RecyclerView cards data and data Refresh */
    @Override
    public void onRefresh() {
        // A refresh asks for the first 20 rows again; isRefreshing makes the response clear the
        // list before adding them.
        offset = 20;
        isRefreshing = true;
        swipeRefresh.setRefreshing(true);
        if (DeviceHelper.isNetworkAvailable())
            loadPaymentHistory();
        else
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        swipeRefresh.setRefreshing(false);
    }

    /*
     * Asynchronous API Connectivity loads data */
    private void loadPaymentHistory() {
        // The request body is this map's toString form, such as {OFFSET=20, P_TYPE=0, ...},
        // encrypted; HashMap does not fix the order of the pairs.
        Map<String,String> userDetails = new HashMap<String, String>();
        // The username field carries AppConfig's user name, not the stored userName.
        userDetails.put("KEY_USERNAME",String.valueOf(AppConfig.getUserName()));
        userDetails.put("KEY_USERLEVEL",String.valueOf(userLevel));
        userDetails.put("OFFSET",String.valueOf(offset));
        userDetails.put("P_TYPE",String.valueOf(paymentType));
        try {
            // If encryption throws, the method returns before any dialog or request, so nothing is
            // shown to the user.
            requestData = AesCrypto.encrypt(userDetails.toString());
        } catch (Exception e) {
            return;
        }

        // The dialog is shown only for the first page of a normal load, not for load-more or
        // refresh.
        if (pageIndex < 2 && !isRefreshing)
            progressDialog.show();

        String URL = AppConfig.getServerUrl() + "/paymentHistory";
        Map<String, String> params = new HashMap<>();
        params.put("KEY_DATA",requestData);

        // Both callbacks dismiss the dialog when pageIndex is below 2, matching the only case in
        // which it was shown.
        ApiClient.getInstance(HistoryPaymentActivity.this).postRequest(URL, params, response -> {
            if (pageIndex < 2)
                progressDialog.dismiss();
            try {
                String responseData = AesCrypto.decrypt(response);
                JSONObject responseJSONObject = new JSONObject(responseData);

                // A success of 1 is read further through the data field, a success of 0 stops
                // loading, and any other value goes to AppConfig.handleHttpError with the
                // response's error text.
                int responseSuccess = responseJSONObject.getInt("success");

                if (responseSuccess == 1) {
                    int status = responseJSONObject.getInt("data");
                    if (status == 1) {
                        JSONArray transferArray = responseJSONObject.getJSONArray("history");
                        balToNames = new String[transferArray.length()];
                        amounts = new String[transferArray.length()];
                        actualAmounts = new String[transferArray.length()];
                        payTimes = new String[transferArray.length()];
                        notes = new String[transferArray.length()];
                        types = new String[transferArray.length()];
                        // Removes the null progress row added for load-more; after removal, size()
                        // equals that row's former index.
                        if (pageIndex > 1) {
                            historyItems.remove(historyItems.size() - 1);
                            historyAdapter.notifyItemRemoved(historyItems.size());
                        }
                        if (isRefreshing) {
                            historyItems.clear();
                        }
                        // With 20 rows in the list and 5 rows returned, the list ends at 25 and
                        // each new row is added at the end in response order.
                        for (int i = 0; i < transferArray.length(); i++) {
                            JSONObject jsonObject = transferArray.getJSONObject(i);
                            balToNames[i] = jsonObject.getString("bal_to_name");
                            amounts[i] = jsonObject.getString("amount");
                            actualAmounts[i] = jsonObject.getString("actual");
                            payTimes[i] = jsonObject.getString("paytime");
                            notes[i] = jsonObject.getString("note");
                            types[i] = jsonObject.getString("type");
                            historyItems.add(new PaymentHistoryItem2(
                                    balToNames[i],
                                    amounts[i],
                                    actualAmounts[i],
                                    payTimes[i],
                                    notes[i],
                                    types[i])
                            );
                            if (pageIndex > 1)
                                historyAdapter.notifyItemInserted(historyItems.size());
                        }
                        // Redraws the whole list after the per-row inserts, covering the first
                        // page and refreshes, where no per-row notify is sent.
                        historyAdapter.notifyDataSetChanged();
                        // Lets the adapter fire the load-more callback again once this page has
                        // been added.
                        if (pageIndex > 1)
                            historyAdapter.resetLoading();
                    } else if (status == 0 && !isRefreshing) {
                        // A status of 0 ends paging. The trailing progress row (the null entry) is
                        // dropped if there is one, and size() after removal is its former index.
                        if (historyItems.remove(null))
                            historyAdapter.notifyItemRemoved(historyItems.size());
                    }
                } else if (responseSuccess == 0 && !isRefreshing) {
                    // Same handling as status 0: drop the progress row so it does not stay on
                    // screen.
                    if (historyItems.remove(null))
                        historyAdapter.notifyItemRemoved(historyItems.size());
                } else {
                    if (pageIndex < 2)
                        progressDialog.dismiss();
                    AppConfig.handleHttpError(responseSuccess, responseJSONObject.getString("error"));
                }
            } catch (Exception e) {
                if (pageIndex < 2)
                    progressDialog.dismiss();
            }
        }, error -> {
            if (pageIndex < 2)
                progressDialog.dismiss();
            // A network error shows the error text. A failed load-more also drops its progress
            // row and steps back a page, so the next scroll to the end asks for that page again.
            if (historyItems.remove(null)) {
                historyAdapter.notifyItemRemoved(historyItems.size());
                // Undoes the step made in the load-more callback: from pageIndex 3 and offset 60
                // back to 2 and 40.
                pageIndex--;
                offset -= 20;
                // Without this reset the adapter would not ask for the failed page again.
                historyAdapter.resetLoading();
            }
            Toast.makeText(HistoryPaymentActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
        });

    }

    /*
    * Floating Action Menu icon Animation Settings */
    private void setupIconToggleAnimation() {
        // Builds the menu icon animation: the icon shrinks to 20% in 50 ms, then grows back over
        // 150 ms.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The image is swapped as the icon starts to grow back, so the change is hidden at
                // its smallest size: the close icon while the menu is open, the filter icon
                // otherwise.
                menu.getMenuIconView().setImageResource(menu.isOpened() ? R.drawable.close : R.drawable.filter);
            }
        });
        set.play(scaleOutX).with(scaleOutY);
        // The grow step waits for the shrink step to end; the X and Y animators of each step run
        // together.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // An OvershootInterpolator with tension 2 makes the growing icon pass full size briefly
        // before settling.
        set.setInterpolator(new OvershootInterpolator(2));
        menu.setIconToggleAnimatorSet(set);

    }

}
