/*
 * Shows the user's recharge history for category 5 as a paged, pull-to-refresh list that can be
 * filtered by number, by date range or by service. onCreate reads preferences and the filter
 * values passed as intent extras, then builds the tabs, toolbar, service spinner data and
 * RecyclerView, and posts the first fetchHistory call. fetchHistory puts the filters and paging
 * counters into one encrypted KEY_DATA field and posts it to the history endpoint. It turns the
 * decrypted JSON rows into RechargeRecord items. Load-more and refresh share pageIndex, pageSize
 * and refreshing to decide whether to append, replace or show the progress dialog. Each filter
 * button restarts this activity with new extras and finishes the current one, so a filter change
 * begins again from a first page.
 */
package fendaRia.v725.tisyaplus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.RechargeRecord;
import app.recharge.ApiClient;
import app.recharge.ActionCallback;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

public class HistoryFlexiActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * brand becomes the toolbar title, userType is sent as KEY_USERLEVEL, and lockStatus 1 selects
     * the secure icon while any other value selects the no-security one.
     */
    private String brand,userName;
    /**
     * pageSize starts at 20 and grows by 20 with each load-more. onCreate sets pageIndex to 1, so
     * a value below 2 means a first-page load, which shows and dismisses the progress dialog; 2
     * and above means an appended page.
     */
    private int userType,lockStatus, pageSize = 20, pageIndex = 0;
    private ProgressDialog progressDialog;
    /**
     * Holds the RechargeRecord rows that adapterRequest displays. A trailing null marks the
     * loading row while the next page is pending, and both the response and error handlers remove
     * that null.
     */
    private ArrayList historyItems;
    private RecyclerView rvRequest;
    private RechargeHistoryAdapter adapterRequest;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set by onRefresh and cleared by every load-more. While it is true, a first-page load skips
     * the progress dialog, the list is cleared before new rows are added, and a reply with data 0
     * leaves the list as it is.
     */
    private Boolean refreshing = false;
    /**
     * Per-row columns parsed from the latest response. Each array is reallocated to that page's
     * length, so after a load-more they hold only the new rows, not the whole list.
     */
    private String[] senders, usernames, ids, receivers, amounts, costs, balances,
            transactionIds, lastUpdates, times, typeNames, countryNames,
            operatorNames, countryCodes, operatorCodes, ips, requestTimes, categories,
            serviceTypes;
    private int[] service_id, statuses;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private String yearText, monthText, dayText, encrypted;
    private int pickedDay, pickedMonth, pickedYear;
    private Toolbar toolbar;
    private ServiceDatabaseHelper db;
    protected Handler handler;
    private DeviceHelper connectivity;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabNumberFilter, fabDateFilter, fabServiceFilter, fabAllHistory;
    private AlertDialog myDialogNumber, myDialogDate, myDialogService;
    /**
     * Filter values sent with every request. onCreate overwrites these "0" defaults with the
     * matching intent extras, and each filter button passes "" for every filter it does not set.
     */
    private String numberFilter = "0", fromDate = "0", toDate = "0", service;
    private EditText etNumberNumber, etFromDate, etToDate;
    private Spinner spnService;
    private ArrayAdapter adapterService;
    /**
     * Parallel lists for the service spinner: index i of serviceList is the name shown and index i
     * of serviceIds is the id sent. onCreate puts "-Select Service-" and "0" at index 0 of each.
     */
    private final List serviceIds = new ArrayList(),serviceList = new ArrayList();
    private final String openelem = "", closeelem = "";

    /**
     * Builds the icon animation that runs when the filter menu opens or closes. Both axes shrink
     * from 1.0 to 0.2 in 50 ms, then grow back to 1.0 in 150 ms. The overshoot interpolator with
     * tension 2 is set on the whole set, so it applies to every child animation.
     */
    private void setupFabToggleAnimation() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);
        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);
        scaleInX.setDuration(150);
        scaleInY.setDuration(150);
        // The icon is chosen from fabMenu.isOpened() at the moment the grow phase starts: close
        // while the menu is open, filter while it is closed.
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Swap the menu icon while it is scaled down
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened() ? R.drawable.close : R.drawable.filter);
            }
        });
        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) queues the grow phase behind the shrink. scaleOutY has the same 50 ms
        // duration, so both axes reach 0.2 before regrowth begins.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));
        fabMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Reruns validateNumber on every edit of the number field, so the error hint updates while the
     * user types. The watched view is matched by id, and any view other than et_number is ignored.
     */
    private class NumberTextWatcher implements TextWatcher {
        private final View view;
        private NumberTextWatcher(View view) { this.view = view; }
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) // required method
        {
        }
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) // required method
        {
        }
        public void afterTextChanged(Editable editable) {
            switch (view.getId())
            {
                case R.id.et_number: { validateNumber(); } break;
            }
        }
    }

    /**
     * requestFocus returns false when the view cannot take focus, and then the soft input mode is
     * left unchanged. Otherwise the window is set to keep the keyboard visible.
     */
    private void focusAndShowKeyboard(View view) { if(view.requestFocus()) { getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); } }
    /**
     * Sends one history request built from the current filters and paging counters, and merges the
     * reply into historyItems. The reply handlers read pageIndex and refreshing when the reply
     * arrives, so callers must set those fields before calling. Both the load-more listener and
     * onRefresh do that.
     */
    private void fetchHistory() {
        Map<String, String> params = new HashMap<String, String>();
        // The request carries AppConfig's user name under KEY_USERNAME, not the stored one.
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        // pageSize is the end of the page asked for, not a page number; each load-more adds 20,
        // and the server answers only the next 20 rows (rows 20-40 for 40), which are appended.
        params.put("KEY_LIMIT", String.valueOf(pageSize));
        params.put("KEY_SERVICE", service);
        params.put("KEY_NUMBER", numberFilter);
        params.put("KEY_FROM", fromDate);
        params.put("KEY_TO", toDate);
        // The fixed category "5" is also the first category passed to db.getServicesByCategory in
        // onCreate, and that query fills the service filter.
        params.put("KEY_CAT", "5");
        // The request parameters are sent encrypted under a single KEY_DATA field
        try { encrypted = AesCrypto.encrypt(params.toString()); } catch (Exception e) { return; }
        // Only a first-page load that is not a pull-to-refresh shows the blocking dialog; appended
        // pages show the null loading row instead.
        if (pageIndex < 2) { if (!refreshing) { progressDialog.show(); } }
        // The endpoint base comes from AppConfig.getServerUrl() with "/history" appended.
        String extractUrl= AppConfig.getServerUrl()+"/history";
        final Map<String, String> params2 = new HashMap<String, String>();
        params2.put("KEY_DATA",encrypted);
        ApiClient.getInstance(HistoryFlexiActivity.this).postRequest(extractUrl, params2, response -> {
                // This also runs after a refresh, where the dialog was never shown, and dismissing
                // a dialog that is not showing has no effect.
                if (pageIndex < 2) { progressDialog.dismiss(); }
                try {
                    String decrypted = AesCrypto.decrypt(response);
                    JSONObject jObj = new JSONObject(decrypted);
                    int success = jObj.getInt("success");
                    // success 1 with data 1 carries rows. success 1 with data 0, or success 0
                    // outside a refresh, only drops the trailing row. Any other status goes to
                    // AppConfig.handleHttpError with the reply's error text, and this includes
                    // success 0 during a refresh.
                    if (success == 1) {
                        int data = jObj.getInt("data");
                        if (data == 1) {
                            JSONArray jArr = jObj.getJSONArray("history");
                            // Sized to this page alone; with a full page of 20 rows every array
                            // has length 20.
                            senders = new String[jArr.length()];
                            usernames = new String[jArr.length()];
                            ids = new String[jArr.length()];
                            receivers = new String[jArr.length()];
                            amounts = new String[jArr.length()];
                            typeNames = new String[jArr.length()];
                            costs = new String[jArr.length()];
                            balances = new String[jArr.length()];
                            transactionIds = new String[jArr.length()];
                            lastUpdates = new String[jArr.length()];
                            times = new String[jArr.length()];
                            service_id = new int[jArr.length()];
                            serviceTypes = new String[jArr.length()];
                            statuses = new int[jArr.length()];
                            ips = new String[jArr.length()];
                            requestTimes = new String[jArr.length()];
                            countryNames = new String[jArr.length()];
                            operatorNames = new String[jArr.length()];
                            countryCodes = new String[jArr.length()];
                            operatorCodes = new String[jArr.length()];
                            categories = new String[jArr.length()];
                            // For a paged load the last item is the null added by the load-more
                            // listener. It is removed, and the adapter is told at the old index,
                            // which equals the new size: 20 rows plus the loader make 21 items,
                            // removing index 20 leaves 20, and removeItemAt(20) follows.
                            if (pageIndex > 1) { historyItems.remove(historyItems.size() - 1); adapterRequest.removeItemAt(historyItems.size()); }
                            // A refresh replaces the whole list with the returned page. After the
                            // clear the size is 0, so the adapter is told of a removal at index 0.
                            if (refreshing) { historyItems.clear(); adapterRequest.removeItemAt(historyItems.size()); }
                            for (int i = 0; i < jArr.length(); i++)
                            {
                                JSONObject obj = jArr.getJSONObject(i);
                                senders[i] = obj.getString("sender");
                                usernames[i] = obj.getString("username");
                                ids[i] = obj.getString("id");
                                receivers[i] = obj.getString("receiver");
                                amounts[i] = obj.getString("amount");
                                typeNames[i] = obj.getString("type_name");
                                costs[i] = obj.getString("cost");
                                balances[i] = obj.getString("bal");
                                transactionIds[i] = obj.getString("transactionid");
                                lastUpdates[i] = obj.getString("last_update");
                                times[i] = obj.getString("time");
                                service_id[i] = obj.getInt("service_id");
                                serviceTypes[i] = obj.getString("service");
                                statuses[i] = obj.getInt("status");
                                ips[i] = obj.getString("ip");
                                requestTimes[i] = obj.getString("req_time");
                                countryNames[i] = obj.getString("cname");
                                operatorNames[i] = obj.getString("oname");
                                countryCodes[i] = obj.getString("cCode");
                                operatorCodes[i] = obj.getString("oCode");
                                categories[i] = obj.getString("cat");
                                // The constructor's argument order differs from the read order
                                // above: receivers come before amounts, times before serviceTypes,
                                // and ids go last. A new column must be placed to match
                                // RechargeRecord's parameter order, not the JSON order.
                                historyItems.add(new RechargeRecord(senders[i], usernames[i], receivers[i], amounts[i], costs[i], balances[i], transactionIds[i], times[i], serviceTypes[i], typeNames[i] , lastUpdates[i], ips[i], service_id[i], statuses[i], requestTimes[i], countryNames[i], operatorNames[i], countryCodes[i], operatorCodes[i] , categories[i] , ids[i]));
                                // Only paged loads notify the adapter per row. First-page and
                                // refresh rows are shown by the refreshAll call after the loop.
                                if (pageIndex > 1) { adapterRequest.insertItemAt(historyItems.size()); }
                            }
                            // refreshAll runs after every page that carries rows. resetLoadMore is
                            // called only for paged loads, as it is in the error path.
                            adapterRequest.refreshAll(); if (pageIndex > 1) { adapterRequest.resetLoadMore(); }
                        } else if (data == 0 && !refreshing) { if (historyItems.size() > 0) { historyItems.remove(historyItems.size() - 1); } adapterRequest.removeItemAt(historyItems.size()); }
                    } else if (success == 0 && !refreshing) { if (historyItems.size() > 0) { historyItems.remove(historyItems.size() - 1); } adapterRequest.removeItemAt(historyItems.size());
                    } else { if (pageIndex < 2) { progressDialog.dismiss(); } AppConfig.handleHttpError(success, jObj.getString("error")); }
                } catch (Exception e) { if (pageIndex < 2) { progressDialog.dismiss(); } }
        }, error -> { if (pageIndex < 2) { progressDialog.dismiss(); } Toast.makeText(HistoryFlexiActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            // A failed load-more drops its loading row and steps back a page, so the next scroll
            // to the end asks for the same rows again.
            if (historyItems.size() > 0 && historyItems.get(historyItems.size() - 1) == null) { historyItems.remove(historyItems.size() - 1); adapterRequest.removeItemAt(historyItems.size()); pageIndex = pageIndex - 1; pageSize = pageSize - 20; adapterRequest.resetLoadMore(); } });
    }

    /**
     * Accepts only text of three or more digits: "12" fails and "0123" passes. On failure it sets
     * the error, refocuses the field and keeps the keyboard up; on success it clears the error.
     * Both the Ok button and the keyboard Done action stop when it returns false.
     */
    private boolean validateNumber() {
        Pattern pattern = Pattern.compile("^[0-9]{3,}$");
        Matcher matcher = pattern.matcher(etNumberNumber.getText().toString());
        if (!matcher.matches()) { etNumberNumber.setError("Minimum 3 digit"); focusAndShowKeyboard(etNumberNumber);
            return false; } else { etNumberNumber.setError(null); }
        return true;
    }

    /**
     * Opens a date picker preset to today and writes the pick into etFromDate as yyyy-MM-dd.
     * DatePicker months count from 0, so 1 is added before padding: month index 2 becomes "03" and
     * day 5 becomes "05". It only fills the field; fromDate is read from the field when Ok is
     * pressed.
     */
    public void showFromDatePickerDialog()
    {
         calendar = Calendar.getInstance();
         pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
         pickedMonth = calendar.get(Calendar.MONTH);
         pickedYear = calendar.get(Calendar.YEAR);
         datePickerDialog = new DatePickerDialog(HistoryFlexiActivity.this, R.style.MyDatePickerDialogStyle,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                yearText = String.valueOf(year);
                monthText = String.valueOf(monthOfYear + 1);
                dayText = String.valueOf(dayOfMonth);
                if (monthText.length() < 2) { monthText = "0" + monthText; }
                if (dayText.length() < 2) { dayText = "0" + dayText; }
                etFromDate.setText(yearText + "-" + monthText + "-" + dayText);
            }
        }, pickedYear, pickedMonth, pickedDay);
        datePickerDialog.show();
    }

    /**
     * Does the same as showFromDatePickerDialog but fills etToDate. Both methods share calendar,
     * the picked fields and datePickerDialog, and each call overwrites them.
     */
    public void showToDatePickerDialog()
    {
        calendar = Calendar.getInstance();
        pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
        pickedMonth = calendar.get(Calendar.MONTH);
        pickedYear = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(HistoryFlexiActivity.this, R.style.MyDatePickerDialogStyle,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                yearText = String.valueOf(year);
                monthText = String.valueOf(monthOfYear + 1);
                dayText = String.valueOf(dayOfMonth);
                if (monthText.length() < 2) { monthText = "0" + monthText; }
                if (dayText.length() < 2) { dayText = "0" + dayText; }
                etToDate.setText(yearText + "-" + monthText + "-" + dayText);
            }
        }, pickedYear, pickedMonth, pickedDay);
        datePickerDialog.show();
    }

    /**
     * Resets pageSize to 20 and sets refreshing, so fetchHistory replaces the list instead of
     * appending; pageIndex is left as it is. The swipe spinner is cleared as soon as fetchHistory
     * returns, not in the response handler.
     */
    @Override
    public void onRefresh()
    {
        pageSize = 20;
        refreshing = true;
        swipeRefresh.setRefreshing(true);
        if (DeviceHelper.isNetworkAvailable())
        {
            fetchHistory();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The order of steps matters: historyItems and adapterRequest must exist before the posted
     * first fetch runs, and pageIndex = 1 makes that fetch a first-page load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        db = new ServiceDatabaseHelper(this);
        handler = new Handler();
        historyItems = new ArrayList<Object>();
        // Starts at 1 so the first fetch counts as a first page, below 2. The load-more listener
        // raises it to 2 and above.
        pageIndex = 1;
        connectivity = new DeviceHelper((getApplicationContext()));
        TabHost tabs = findViewById(R.id.tabHost);
        tabs.setup();
        TabHost.TabSpec spec = tabs.newTabSpec("Recharge History");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Recharge History");
        tabs.addTab(spec);
        TabHost.TabSpec spec3 = tabs.newTabSpec("Reports");
        spec3.setContent(R.id.tab2);
        spec3.setIndicator("Reports");
        tabs.addTab(spec3);
        // Preferences under "MyPref" give the toolbar title, the user level sent with each request
        // and the lock state that picks the toolbar icon; missing keys fall back to null or 0.
        SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = sp.getString("KEY_brand", null);
        userName = sp.getString("KEY_userName", null);
        userType = sp.getInt("KEY_type", 0);
        lockStatus = sp.getInt("KEY_lock", 0);
        Intent intent = getIntent();
        // Each restart from a filter button carries all four extras, with "" for the filters not
        // in use.
        numberFilter = intent.getStringExtra("KEY_number");
        fromDate = intent.getStringExtra("KEY_from");
        toDate = intent.getStringExtra("KEY_to");
        service = intent.getStringExtra("KEY_service");
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView ivSecure = toolbar.findViewById(R.id.image_view_secure);
        if (lockStatus == 1) { ivSecure.setImageResource(R.drawable.secure); } else { ivSecure.setImageResource(R.drawable.no_security); }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The home button starts ActivitySecond with NEW_TASK | CLEAR_TASK, which clears the
        // current task, this activity included, so Back does not return here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryFlexiActivity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        new HistoryMenu(HistoryFlexiActivity.this, AppConfig.getToken());
        // The dialog cannot be cancelled by the user; only the dismiss calls in fetchHistory's
        // handlers close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        // Column 0 is read as the service name and column 1 as its id. When the cursor is empty,
        // adapterService stays null, and the service dialog's spinner receives that null adapter.
        Cursor serviceList_cursor = db.getServicesByCategory("5", "6");
        if (serviceList_cursor.getCount() > 0)
        {
            while (serviceList_cursor.moveToNext()) { String srvName = serviceList_cursor.getString(0); String srvId = serviceList_cursor.getString(1); serviceIds.add(srvId); serviceList.add(srvName); }
            // The placeholder is inserted at index 0 after the loop, so both lists keep matching
            // indices. Choosing it yields id "0", which the service dialog's Ok rejects.
            serviceIds.add(0, "0");
            serviceList.add(0, "-Select Service-");
            adapterService = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, serviceList);
            adapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_SHORT).show();
        }
        rvRequest = findViewById(R.id.recycler_view_history);
        rvRequest.setHasFixedSize(true);
        rvRequest.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterRequest = new RechargeHistoryAdapter(this, historyItems, rvRequest);
        rvRequest.setAdapter(adapterRequest);
        swipeRefresh = findViewById(R.id.swipe_refresh_fl_history);
        swipeRefresh.setOnRefreshListener(this);
        // post defers the first request until the view's queued runnable runs after onCreate
        // returns. Every fetch site checks the network itself before calling fetchHistory.
        rvRequest.post(new Runnable() {
            @Override
            public void run()
            {
                if (DeviceHelper.isNetworkAvailable())
                {
                    fetchHistory();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // When the adapter asks for more rows, the loading row is added at once and the request
        // follows 2000 ms later on handler.
        adapterRequest.setLoadMoreListener(new ActionCallback() {
            @Override
            public void onAction() {
                // A null entry stands for the loading row until the next page arrives
                historyItems.add(null);
                // size() - 1 is the index of the null just added: 20 rows become 21 items with the
                // loader at index 20.
                adapterRequest.insertItemAt(historyItems.size() - 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Both counters rise together: pageIndex above 1 marks a paged load, and
                        // pageSize grows by 20 so the server returns the next 20 rows.
                        pageIndex = pageIndex + 1;
                        pageSize = pageSize + 20;
                        // Clearing refreshing makes the reply append rows and lets a data 0 reply
                        // remove the loading row; while it is true, that reply would leave the
                        // loader in place.
                        refreshing = false;
                        if (DeviceHelper.isNetworkAvailable())
                        {
                            fetchHistory();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }
        });
        // Touching outside the open menu closes it, and closing also runs the icon animation built
        // in setupFabToggleAnimation.
        fabMenu = findViewById(R.id.menu_action_history);
        fabMenu.setClosedOnTouchOutside(true);
        setupFabToggleAnimation();
        fabAllHistory = findViewById(R.id.fab_all_history);
        fabServiceFilter = findViewById(R.id.fab_by_service);
        fabNumberFilter = findViewById(R.id.fab_by_number);
        fabDateFilter = findViewById(R.id.fab_by_date);
        // Clears every filter by restarting this activity with all four extras set to "", then
        // finishes the current instance.
        fabAllHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HistoryFlexiActivity.this,HistoryFlexiActivity.class);
                i.putExtra("KEY_number","");
                i.putExtra("KEY_from","");
                i.putExtra("KEY_to","");
                i.putExtra("KEY_service","");
                startActivity(i);
                finish();
            }
        });

        // Opens a non-cancelable dialog with a spinner of services. The choice is written straight
        // into the service field, and Ok restarts the activity filtered by that service alone.
        fabServiceFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View subView = getLayoutInflater().inflate(R.layout.dialog_history_service, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryFlexiActivity.this);
                builder.setView(subView);
                builder.setCancelable(false);
                final TextView tvOpt = subView.findViewById(R.id.opt_name);
                tvOpt.setText("Find By Service");
                spnService = subView.findViewById(R.id.spinnerService);
                spnService.setAdapter(adapterService);
                spnService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The ids are copied to an array on every selection and indexed by spinner
                        // position. Positions line up because both lists carry the placeholder at
                        // index 0.
                        final String[] srList = (String[]) serviceIds.toArray(new String[serviceIds.size()]);
                        service = srList[position];
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Cancel also sets the soft input mode to keep the keyboard hidden after the
                // dialog closes.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myDialogService.cancel();
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                // The empty listener is needed so the positive button exists.
                // AlertDialog.getButton returns null until the dialog has been shown, which is why
                // the real handler is attached after show().
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                myDialogService = builder.create();
                myDialogService.show();
                // Replaces the default handler so the dialog stays open until a service is chosen
                myDialogService.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a real service id passes; the placeholder "0", or "" when there
                        // are no services to choose, shows a prompt.
                        if (Integer.parseInt("0" + service) > 0) {
                            myDialogService.cancel();
                            Intent i = new Intent(HistoryFlexiActivity.this,HistoryFlexiActivity.class);
                            i.putExtra("KEY_number","");
                            i.putExtra("KEY_from","");
                            i.putExtra("KEY_to","");
                            i.putExtra("KEY_service",service);
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Select Service.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Opens a non-cancelable dialog for a number of at least three digits, which can be
        // confirmed with Ok or the keyboard Done action. Both paths restart the activity filtered
        // by that number alone.
        fabNumberFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View subView = getLayoutInflater().inflate(R.layout.dialog_history_number, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryFlexiActivity.this);
                builder.setView(subView);
                builder.setCancelable(false);
                etNumberNumber = subView.findViewById(R.id.et_number);
                etNumberNumber.addTextChangedListener(new NumberTextWatcher(etNumberNumber));
                // With both arguments false, DigitsKeyListener allows only digits, with no sign or
                // decimal point, so validateNumber in practice checks the length of three.
                etNumberNumber.setKeyListener(DigitsKeyListener.getInstance(false, false));
                final TextView tvOpt = subView.findViewById(R.id.opt_name);
                tvOpt.setText("Find By Number");
                etNumberNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Done repeats the Ok button's steps. An invalid number returns false,
                        // leaving the action unconsumed and the dialog open.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                if (!validateNumber()) { return false; }
                                numberFilter = etNumberNumber.getText().toString();
                                myDialogNumber.cancel();
                                Intent j = new Intent(HistoryFlexiActivity.this,HistoryFlexiActivity.class);
                                j.putExtra("KEY_number",numberFilter);
                                j.putExtra("KEY_from","");
                                j.putExtra("KEY_to","");
                                j.putExtra("KEY_service","");
                                startActivity(j);
                                finish();
                            handled = true;
                        }
                        return handled;
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myDialogNumber.cancel();
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                myDialogNumber = builder.create();
                myDialogNumber.show();
                // The default dismissal is replaced here as in the service dialog, so an invalid
                // number keeps the dialog open with the field's error shown.
                myDialogNumber.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            if (!validateNumber()) { return; }
                            numberFilter = etNumberNumber.getText().toString();
                            myDialogNumber.cancel();
                            Intent j = new Intent(HistoryFlexiActivity.this,HistoryFlexiActivity.class);
                            j.putExtra("KEY_number",numberFilter);
                            j.putExtra("KEY_from","");
                            j.putExtra("KEY_to","");
                            j.putExtra("KEY_service","");
                            startActivity(j);
                            finish();
                    }
                });
            }
        });

        // Opens a non-cancelable dialog with from and to date fields that open pickers on focus.
        // Ok restarts the activity filtered by that range alone.
        fabDateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View subView = getLayoutInflater().inflate(R.layout.dialog_history_date, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryFlexiActivity.this);
                builder.setView(subView);
                builder.setCancelable(false);
                final TextView tvOpt = subView.findViewById(R.id.opt_name);
                tvOpt.setText("Find By Date");
                etFromDate = subView.findViewById(R.id.et_from_date);
                etToDate = subView.findViewById(R.id.et_to_date);
                etFromDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Gaining focus opens the picker and switches the field to the focused
                        // background; losing focus restores the normal background.
                        if (hasFocus) { v.setBackgroundResource(R.drawable.edit_text_focused); showFromDatePickerDialog(); } else { v.setBackgroundResource(R.drawable.edit_text_normal); }
                    }
                });
                etToDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) { v.setBackgroundResource(R.drawable.edit_text_focused); showToDatePickerDialog(); } else { v.setBackgroundResource(R.drawable.edit_text_normal); }
                    }
                });
                // Both fields start at today's date in the same yyyy-MM-dd form the pickers write.
                // fromDate and toDate are set to that date when the dialog opens, before Ok is
                // pressed.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = dateFormat.format(new Date());
                toDate = dateFormat.format(new Date());
                etFromDate.setText(fromDate);
                etToDate.setText(toDate);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myDialogDate.cancel();
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                myDialogDate = builder.create();
                myDialogDate.show();
                // Ok sends the two field texts unchanged as the from and to extras and clears the
                // number and service filters.
                myDialogDate.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fromDate = etFromDate.getText().toString();
                        toDate = etToDate.getText().toString();
                        myDialogDate.cancel();
                        Intent k = new Intent(HistoryFlexiActivity.this,HistoryFlexiActivity.class);
                        k.putExtra("KEY_number","");
                        k.putExtra("KEY_from",fromDate);
                        k.putExtra("KEY_to",toDate);
                        k.putExtra("KEY_service","");
                        startActivity(k);
                        finish();
                    }
                });
            }
        });
    }
}
