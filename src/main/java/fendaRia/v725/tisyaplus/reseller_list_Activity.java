/*
 * Shows a list of resellers that loads in pages and refreshes on a swipe, and offers add and
 * search buttons. Settings come from the "MyPref" shared preferences, and an optional search text
 * comes from the launching intent. The first page is fetched once the list view has been posted.
 * Each scroll to the end appends a null loading row and, two seconds later, calls loadResellers
 * with a larger limit. loadResellers encrypts the search text and limit, posts them to the
 * server's /rsList path, decrypts the reply and fills the shared items list that ResellerAdapter
 * renders, with pageNumber, pageSize and clearOnLoad deciding how the reply changes that list.
 */
package fendaRia.v725.tisyaplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.ApiClient;
import app.recharge.ResellerItem;
import app.recharge.ActionCallback;
import app.recharge.AppConfig;
import app.recharge.ResellerAdapter;
import app.recharge.HistoryMenu;

/**
 * Registers itself as the swipe layout's refresh listener, so onRefresh runs on each pull-down.
 */
public class reseller_list_Activity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created on the main thread in onCreate, so the delayed load-more runnable also runs on the
     * main thread and may touch the views and the list.
     */
    protected Handler handler;

    private Toolbar toolbar;
    private DeviceHelper deviceHelper;
    private AesCrypto cryptoHelper;
    private ProgressDialog progressDialog;

    private String userName = "";
    private String encryptedData;
    private SwipeRefreshLayout swipeRefresh;
    private String brand;
    private RecyclerView recyclerView;
    private ResellerAdapter adapter;

    private final String placeholderA = "";
    private final String placeholderB = "";
    /**
     * pageSize is the row limit sent as KEY_LIMIT: it starts at 20, grows by 20 with each
     * load-more and goes back to 20 on refresh. A pageNumber below 2 marks the first page, which
     * shows the progress dialog and has no loading row to remove. lockState picks the toolbar's
     * lock icon.
     */
    private int userType, pageSize = 20, pageNumber = 0, lockState;

    /**
     * Holds ResellerItem entries plus, while a later page is loading, one trailing null; the
     * adapter is built on this same list, so every change here needs a matching notify call.
     */
    private ArrayList items;
    /**
     * Reallocated for each reply that has rows, at the length of its list, and filled in parallel
     * by index.
     */
    private String[] ids, usernames, balances, mobiles, emails;
    private int[] statuses;
    private ServiceDatabaseHelper dbHelper;
    private FloatingActionButton addButton, searchButton;
    private EditText searchInput;
    private String searchString;
    private AlertDialog searchDialog;
    /**
     * True after a swipe refresh: the reply then clears the list before adding rows, and the
     * first-page progress dialog is not shown.
     */
    private Boolean clearOnLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resellers);

        this.items = new ArrayList();
        this.dbHelper = new ServiceDatabaseHelper(this);
        this.handler = new Handler();
        // Set to 1 here although the field starts at 0, so the first load counts as page one.
        this.pageNumber = 1;
        this.deviceHelper = new DeviceHelper(getApplicationContext());
        this.cryptoHelper = new AesCrypto(getApplicationContext());

        TabHost mTabHost = findViewById(R.id.tabHost);
        mTabHost.setup();

        TabHost.TabSpec mSpec = mTabHost.newTabSpec("Resellers");
        mSpec.setContent(R.id.tab1);
        mSpec.setIndicator("Resellers");
        mTabHost.addTab(mSpec);

        TabHost.TabSpec mSpec2 = mTabHost.newTabSpec("Reports");
        mSpec2.setContent(R.id.tab2);
        mSpec2.setIndicator("Reports");
        mTabHost.addTab(mSpec2);

        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        this.brand = preferences.getString("KEY_brand", null);
        this.userName = preferences.getString("KEY_userName", null);
        this.userType = preferences.getInt("KEY_type", 0);
        this.lockState = preferences.getInt("KEY_lock", 0);
        // Null when the activity was not started from the search dialog; loadResellers then sends
        // the text "null" as the search value, since String.valueOf turns a null reference into
        // that word.
        searchString = getIntent().getStringExtra("KEY_search_string");

        this.toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(this.toolbar);

        ImageView secureIcon = toolbar.findViewById(R.id.image_view_secure);
        // Only 1 shows the secure icon; any other stored value, including the default 0, shows the
        // unlocked icon.
        if (lockState == 1) {
            secureIcon.setImageResource(R.drawable.secure);
        } else {
            secureIcon.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(reseller_list_Activity.this, ActivitySecond.class);
                // Clearing the task makes the home button leave this screen and everything beneath
                // it, with ActivitySecond as the only activity left.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        new HistoryMenu(this, AppConfig.getToken());

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Loading.....");
        this.progressDialog.setCancelable(false);

        this.recyclerView = findViewById(R.id.recycler_view__resellers);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.adapter = new ResellerAdapter(this, this.items, this.recyclerView);
        this.recyclerView.setAdapter(this.adapter);

        this.swipeRefresh = findViewById(R.id.swipe_refresh_resellers);
        this.swipeRefresh.setOnRefreshListener(this);

        // Posting to the list view delays the first load until the current main-thread work,
        // including the rest of onCreate, has finished.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (DeviceHelper.isNetworkAvailable()) {
                    reseller_list_Activity.this.loadResellers();
                } else {
                    Toast.makeText(reseller_list_Activity.this.getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.adapter.setLoadMoreListener(new ActionCallback() {
            @Override
            public void onAction() {
                // The null entry acts as the loading row at the end of the list; loadResellers
                // removes it again once a later page answers or fails.
                reseller_list_Activity.this.items.add(null);
                reseller_list_Activity.this.adapter.notifyItemInserted(reseller_list_Activity.this.items.size() - 1);

                // The 2000 ms delay leaves the loading row visible before the request; for
                // example, the second page has pageNumber 2 and asks for 40 rows, and the third
                // has 3 and asks for 60.
                reseller_list_Activity.this.handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        reseller_list_Activity.this.pageNumber = reseller_list_Activity.this.pageNumber + 1;
                        reseller_list_Activity.this.pageSize = reseller_list_Activity.this.pageSize + 20;
                        // Keeps a load-more from clearing the list if an earlier refresh left the
                        // flag true.
                        reseller_list_Activity.this.clearOnLoad = false;

                        if (DeviceHelper.isNetworkAvailable()) {
                            reseller_list_Activity.this.loadResellers();
                        } else {
                            Toast.makeText(reseller_list_Activity.this.getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 2000);
            }
        });

        this.addButton = findViewById(R.id.btn_add_reseller);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(reseller_list_Activity.this, reseller_Add_Activity.class);
                reseller_list_Activity.this.startActivity(intent);
            }
        });

        this.searchButton = findViewById(R.id.btn_search_reseller);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflate = reseller_list_Activity.this.getLayoutInflater();
                View searchDialogView = inflate.inflate(R.layout.dialog_reseller_search, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(reseller_list_Activity.this);
                builder.setView(searchDialogView);
                builder.setCancelable(false);

                reseller_list_Activity.this.searchInput = searchDialogView.findViewById(R.id.search_string);
                reseller_list_Activity.this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Enter or Done on the field works like the Ok button.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            reseller_list_Activity.this.searchString = reseller_list_Activity.this.searchInput.getText().toString();
                            reseller_list_Activity.this.searchDialog.cancel();
                            Intent intent = new Intent(reseller_list_Activity.this, reseller_list_Activity.class);
                            intent.putExtra("KEY_search_string", reseller_list_Activity.this.searchString);
                            reseller_list_Activity.this.startActivity(intent);
                            reseller_list_Activity.this.finish();
                            return true;
                        }
                        return false;
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        reseller_list_Activity.this.searchDialog.cancel();
                        // Hides the soft keyboard that the search field may have opened.
                        reseller_list_Activity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                reseller_list_Activity.this.searchDialog = builder.create();
                reseller_list_Activity.this.searchDialog.show();

                // getButton only returns the positive button after show().
                // The activity restarts itself with the new search text and finishes this
                // instance.
                reseller_list_Activity.this.searchDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reseller_list_Activity.this.searchString = reseller_list_Activity.this.searchInput.getText().toString();
                        reseller_list_Activity.this.searchDialog.cancel();
                        Intent intent = new Intent(reseller_list_Activity.this, reseller_list_Activity.class);
                        intent.putExtra("KEY_search_string", reseller_list_Activity.this.searchString);
                        reseller_list_Activity.this.startActivity(intent);
                        reseller_list_Activity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Builds the request from searchString and pageSize, posts it and handles the reply in two
     * callbacks. The callbacks read pageNumber and clearOnLoad when the reply arrives, not as they
     * were when the request was sent.
     */
    private void loadResellers() {
        Map<String, String> data = new HashMap<>();
        data.put("KEY_SEARCH_STRING", String.valueOf(this.searchString));
        data.put("KEY_LIMIT", String.valueOf(this.pageSize));
        try {
            // The map's toString form, such as {KEY_SEARCH_STRING=abc, KEY_LIMIT=20} in HashMap
            // order, is what gets encrypted. If encryption throws, the method returns before any
            // dialog or request, and the list stays as it was.
            this.encryptedData = AesCrypto.encrypt(data.toString());
        } catch (Exception e) {
            return;
        }
        // The blocking dialog appears only for the first page outside a refresh; a refresh shows
        // the swipe spinner instead, and later pages show the loading row.
        if (this.pageNumber < 2 && this.clearOnLoad.equals(Boolean.valueOf(false))) {
            this.progressDialog.show();
        }
        // The base address comes from AppConfig.getServerUrl and has the path appended to it.
        String requestUrl = AppConfig.getServerUrl() + "/rsList";
        final Map<String, String> postParams = new HashMap<>();
        // The encrypted payload is the only POST field.
        postParams.put("KEY_DATA", this.encryptedData);

        ApiClient.getInstance(this).postRequest(requestUrl, postParams, response -> {
            if (this.pageNumber < 2) {
                this.progressDialog.dismiss();
            }
            try {
                // The reply body is itself encrypted and must decrypt to a JSON object with an
                // integer success field.
                String decryptedString = AesCrypto.decrypt(response);
                JSONObject respJSONObject = new JSONObject(decryptedString);
                final int responseCode = respJSONObject.getInt("success");
                // A success value of 1 means the call worked; data then tells whether rows came
                // back (1) or not (0).
                if (responseCode == 1) {
                    final int dataCode = respJSONObject.getInt("data");
                    JSONObject jsonObject;
                    if (dataCode == 1) {
                        JSONArray jsonArray = respJSONObject.getJSONArray("list");
                        this.ids = new String[jsonArray.length()];
                        this.usernames = new String[jsonArray.length()];
                        this.balances = new String[jsonArray.length()];
                        this.mobiles = new String[jsonArray.length()];
                        this.emails = new String[jsonArray.length()];
                        this.statuses = new int[jsonArray.length()];

                        // On later pages the trailing null loading row is taken off before the new
                        // rows are appended, so it doesn't stay in the middle of the list.
                        if (this.pageNumber > 1) {
                            this.items.remove(this.items.size() - 1);
                            this.adapter.notifyItemRemoved(this.items.size());
                        }

                        // After a refresh the old rows go before the new ones are added, so the
                        // list shows only this reply.
                        if (this.clearOnLoad.equals(Boolean.valueOf(true))) {
                            this.items.clear();
                        }

                        for (int index = 0; index < jsonArray.length(); index++) {
                            jsonObject = jsonArray.getJSONObject(index);
                            this.ids[index] = jsonObject.getString("id");
                            this.usernames[index] = jsonObject.getString("username");
                            this.balances[index] = jsonObject.getString("balance");
                            this.mobiles[index] = jsonObject.getString("mobile");
                            this.emails[index] = jsonObject.getString("email");
                            this.statuses[index] = jsonObject.getInt("status");

                            // The last argument is the row's 1-based position within this reply:
                            // the third entry gets 3, not its place in the whole list.
                            this.items.add(new ResellerItem(
                                this.ids[index],
                                this.usernames[index],
                                this.balances[index],
                                this.mobiles[index],
                                this.emails[index],
                                this.statuses[index],
                                index + 1
                            ));

                            if (this.pageNumber > 1) {
                                this.adapter.notifyItemInserted(this.items.size());
                            }
                        }
                        // A full redraw after the loop covers the first page and a refresh's
                        // clear, which get no per-row notifications.
                        this.adapter.notifyDataSetChanged();
                        if (this.pageNumber > 1) {
                            // Lets the adapter report the end of the list again, so the next
                            // scroll can start another load-more.
                            this.adapter.resetLoading();
                        }
                    } else if (dataCode == 0) {
                        // With no rows in the reply, the last entry is dropped; after a load-more
                        // that is the null loading row. The size check avoids calling remove(-1)
                        // on an empty list.
                        if (this.items.size() > 0) {
                            this.items.remove(this.items.size() - 1);
                        }
                        this.adapter.notifyItemRemoved(this.items.size());
                    }
                } else {
                    if (this.pageNumber < 2) {
                        this.progressDialog.dismiss();
                    }
                    // Any other success value is passed, with the reply's error text, to
                    // AppConfig.handleHttpError.
                    String errorMessage = respJSONObject.getString("error");
                    AppConfig.handleHttpError(responseCode, errorMessage);
                }
            } catch (Exception e) {
                if (this.pageNumber < 2) {
                    this.progressDialog.dismiss();
                }
                Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
                undoLoadMore();
            }
        }, error -> {
            if (this.pageNumber < 2) {
                this.progressDialog.dismiss();
            }
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
            undoLoadMore();
        });
    }

    /**
     * After a failed load-more, drops the trailing loading row, steps the page back so the next
     * load-more asks for the same rows again, and lets the adapter load more again. A failed
     * first page or refresh has no loading row and is left as it is.
     */
    private void undoLoadMore() {
        // For example, a failed third page moves pageNumber from 3 back to 2 and pageSize from 60
        // back to 40, so the next scroll asks for 60 rows again.
        if (this.items.size() > 0 && this.items.get(this.items.size() - 1) == null) {
            this.items.remove(this.items.size() - 1);
            this.adapter.notifyItemRemoved(this.items.size());
            this.pageNumber = this.pageNumber - 1;
            this.pageSize = this.pageSize - 20;
            this.adapter.resetLoading();
        }
    }

    @Override
    public void onRefresh() {
        // Only the limit resets here; the list is cleared when the reply arrives, because
        // clearOnLoad is set.
        this.pageSize = 20;
        this.clearOnLoad = Boolean.valueOf(true);
        this.swipeRefresh.setRefreshing(true);

        if (DeviceHelper.isNetworkAvailable()) {
            loadResellers();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // The spinner is turned off as soon as loadResellers returns, not when the reply is
        // handled.
        this.swipeRefresh.setRefreshing(false);
    }
}
