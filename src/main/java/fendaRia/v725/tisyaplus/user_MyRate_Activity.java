/*
 * Shows the user's rates as a table and lets the user ask the server to sync them. onCreate reads
 * user settings from preferences, sets up the toolbar, tabs and progress dialog, and adds a header
 * row to the table. It then reads every row of db.getAllRates() into eight parallel lists, and
 * buildRateTable turns those lists into one table row per entry. The sync menu item calls
 * syncRates, which encrypts a small payload and posts it. Its reply goes to handleSyncResponse,
 * which on success restarts the app at ActivityFake with the back stack cleared.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.ServiceDatabaseHelper;

public class user_MyRate_Activity extends AppCompatActivity {
    /**
     * These eight lists are filled together by onCreate, one element per cursor row, so index i in
     * every list belongs to the same rate entry; adding to one list without the others would shift
     * the columns of later rows in buildRateTable.
     */
    private final List productNameList = new ArrayList();
    private final List prefixList = new ArrayList();
    private final List rateList = new ArrayList();
    private final List commissionList = new ArrayList();
    private final List chargeList = new ArrayList();
    private final List statusList = new ArrayList();
    private final List operatorList = new ArrayList();
    private final List typeNameList = new ArrayList();
    /**
     * Array copies of the lists, rebuilt at the start of buildRateTable and read only by it.
     */
    String[] productNames;
    String[] prefixes;
    String[] rates;
    String[] commissionPercents;
    String[] chargePercents;
    String[] typeNames;
    String[] operatorNames;
    String[] rateStatuses;
    DeviceHelper deviceHelper;
    private ServiceDatabaseHelper db;
    private int userId;
    private String userName;
    private int userType;
    private int secureLock;
    /**
     * syncData holds the encrypted payload produced by the last syncRates call.
     */
    private String brand, syncData;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private TableLayout headerTable, dataTable;
    private TableRow headerRow, dataRow;
    private AesCrypto cryptoHelper;

    /**
     * Handles the response from a rate sync request.
     * Opens ActivityFake as a new task on success.
     */
    private void handleSyncResponse(String responseData) {
        try {
            // The reply is expected to be encrypted JSON: it is decrypted first and then parsed,
            // and any failure in decrypting, parsing or reading "success" ends in the empty catch,
            // so nothing is shown.
            String decrypted = AesCrypto.decrypt(responseData);
            JSONObject json = new JSONObject(decrypted);
            int success = json.getInt("success");

            // Only success == 1 counts as a completed sync; any other value is passed with the
            // reply's "error" text to AppConfig.handleHttpError.
            if (success == 1) {
                Toast.makeText(getApplicationContext(),
                        "Successfully Sync Your Rate. ", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(user_MyRate_Activity.this, ActivityFake.class);
                // NEW_TASK together with CLEAR_TASK removes this activity and everything under it,
                // so Back cannot return to the old rate table after a sync.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                AppConfig.handleHttpError(success, json.getString("error"));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Constructs the rate table dynamically with Java views.
     */
    private void buildRateTable() {
        // The loop below is bounded by productNames.length and indexes every other array with the
        // same i, which holds because onCreate adds to all eight lists on every cursor row.
        productNames = (String[]) productNameList.toArray(new String[productNameList.size()]);
        typeNames = (String[]) typeNameList.toArray(new String[typeNameList.size()]);
        prefixes = (String[]) prefixList.toArray(new String[prefixList.size()]);
        rates = (String[]) rateList.toArray(new String[rateList.size()]);
        commissionPercents = (String[]) commissionList.toArray(new String[commissionList.size()]);
        chargePercents = (String[]) chargeList.toArray(new String[chargeList.size()]);
        operatorNames = (String[]) operatorList.toArray(new String[operatorList.size()]);
        rateStatuses = (String[]) statusList.toArray(new String[statusList.size()]);

        for (int i = 0; i < productNames.length; i++) {
            // The label joins name and type name with a hyphen, so name "Flexi" and type "Prepaid"
            // show as "Flexi-Prepaid".
            String productLabel = productNames[i] + "-" + typeNames[i];
            String operator = operatorNames[i];
            String prefix = prefixes[i];
            String rate = rates[i];
            String commission = commissionPercents[i];
            String charge = chargePercents[i];
            // A status that is null or not an integer throws NumberFormatException, which is not
            // caught here, so row building stops at that entry.
            int status = Integer.valueOf(rateStatuses[i]);

            // This is the same table_ac_data view that onCreate gave the header row, so data rows
            // are appended below the header in cursor order.
            dataTable = (TableLayout) findViewById(R.id.table_ac_data);
            dataTable.setBackgroundColor(Color.WHITE);

            dataRow = new TableRow(this);
            dataRow.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));

            // Alternate row background color
            if (i % 2 != 0) {
                dataRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
            } else {
                dataRow.setBackgroundColor(Color.WHITE);
            }

            // The "0.00" pattern always shows two decimals and has no grouping, so "5" becomes
            // "5.00", "12.5" becomes "12.50" and 1234.5 becomes "1234.50".
            NumberFormat formatter = new DecimalFormat("0.00");

            // Product Name
            TextView txtName = new TextView(this);
            txtName.setText(productLabel);
            txtName.setTextColor(Color.parseColor("#0D47A1"));
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            txtName.setPadding(10, 15, 5, 15);
            dataRow.addView(txtName);

            // Operator
            TextView txtOperator = new TextView(this);
            txtOperator.setText(operator);
            txtOperator.setTextColor(Color.BLACK);
            txtOperator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            txtOperator.setPadding(5, 15, 5, 15);
            txtOperator.setGravity(Gravity.LEFT);
            dataRow.addView(txtOperator);

            // Prefix
            TextView txtPrefix = new TextView(this);
            txtPrefix.setText(prefix);
            txtPrefix.setTextColor(Color.BLACK);
            txtPrefix.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            txtPrefix.setPadding(5, 15, 5, 15);
            txtPrefix.setGravity(Gravity.CENTER);
            dataRow.addView(txtPrefix);

            // Rate
            double rateValue = Double.parseDouble(rate);
            TextView txtRate = new TextView(this);
            txtRate.setText(formatter.format(rateValue));
            txtRate.setTextColor(Color.BLACK);
            txtRate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            txtRate.setPadding(5, 15, 5, 15);
            txtRate.setGravity(Gravity.CENTER);
            dataRow.addView(txtRate);

            // Commission
            double commissionValue = Double.parseDouble(commission);
            TextView txtCommission = new TextView(this);
            txtCommission.setText(formatter.format(commissionValue));
            txtCommission.setTextColor(Color.BLACK);
            txtCommission.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            txtCommission.setPadding(5, 15, 5, 15);
            txtCommission.setGravity(Gravity.CENTER);
            dataRow.addView(txtCommission);

            // Charge
            double chargeValue = Double.parseDouble(charge);
            TextView txtCharge = new TextView(this);
            txtCharge.setText(formatter.format(chargeValue));
            txtCharge.setTextColor(Color.BLACK);
            txtCharge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            txtCharge.setPadding(5, 15, 5, 15);
            txtCharge.setGravity(Gravity.CENTER);
            dataRow.addView(txtCharge);

            // Status Icon
            ImageView iconStatus = new ImageView(this);
            // Any positive status shows the right icon; zero or a negative value shows the wrong
            // icon, so "1" gives right and "0" gives wrong.
            if (status > 0) {
                iconStatus.setImageResource(R.drawable.right);
            } else {
                iconStatus.setImageResource(R.drawable.wrong);
            }
            iconStatus.setPadding(5, 25, 15, 0);
            dataRow.addView(iconStatus);

            // Cells are added in the same order as the header cells in onCreate (name, operator,
            // prefix, rate, commission, charge, status); changing one order without the other puts
            // values under the wrong headings.
            dataTable.addView(dataRow, new TableLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
        }
    }

    /**
     * Sends the encrypted rate sync request to the API.
     */
    private void syncRates() {
        HashMap<String, String> syncPayload = new HashMap<>();
        // The server receives AppConfig's user name under the username key, not the userName read from
        // preferences; userName goes under KEY_RSNAME.
        syncPayload.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        // userType comes from preferences and is sent as its decimal string, for example 2 becomes
        // "2".
        syncPayload.put("KEY_USERLEVEL", String.valueOf(userType));
        syncPayload.put("KEY_RSNAME", userName);

        try {
            // The plaintext is HashMap.toString() output in the form {key=value, ...}, with keys
            // in HashMap iteration order, not in the order they were put. If encryption fails, the
            // method returns before the dialog is shown, so no request is sent.
            syncData = AesCrypto.encrypt(syncPayload.toString());
        } catch (Exception e) {
            return;
        }

        // The dialog is made non-cancelable in onCreate and is dismissed in both callbacks, so it
        // blocks the screen until the request finishes either way.
        progressDialog.show();
        // The base address comes from AppConfig.getServerUrl(); the endpoint path is appended to
        // it.
        String apiUrl = AppConfig.getServerUrl() + "/rateSync";

        HashMap<String, String> requestParams = new HashMap<>();
        // Only the encrypted blob is sent, as the single KEY_DATA field.
        requestParams.put("KEY_DATA", syncData);

        ApiClient.getInstance(this).postRequest(apiUrl, requestParams,
                response -> {
                    // Dismissing before handling the reply means the dialog is already gone when a
                    // successful sync starts ActivityFake.
                    progressDialog.dismiss();
                    handleSyncResponse(response);
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(user_MyRate_Activity.this,
                            error.toString(), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Initializes the activity, sets up UI components, and loads rates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rate);

        // Used only in onCreate, to read the stored rates through getAllRates().
        db = new ServiceDatabaseHelper(this);
        deviceHelper = new DeviceHelper(getApplicationContext());
        cryptoHelper = new AesCrypto(this.getApplicationContext());

        // Setup TabHost
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec myRateTab = tabHost.newTabSpec("My Rates");
        myRateTab.setContent(R.id.tab1);
        myRateTab.setIndicator("My Rates");
        tabHost.addTab(myRateTab);

        TabHost.TabSpec reportTab = tabHost.newTabSpec("Reports");
        reportTab.setContent(R.id.tab2);
        reportTab.setIndicator("Reports");
        tabHost.addTab(reportTab);

        // Load user data from SharedPreferences
        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = prefs.getInt("KEY_id", 0);
        userName = prefs.getString("KEY_userName", null);
        userType = prefs.getInt("KEY_type", 0);
        brand = prefs.getString("KEY_brand", null);
        secureLock = prefs.getInt("KEY_lock", 0);

        // Setup Toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView secIcon = (ImageView) toolbar.findViewById(R.id.image_view_secure);
        // Only a value of exactly 1 shows the secure icon; the default 0 and any other value show
        // no_security.
        if (secureLock == 1) {
            secIcon.setImageResource(R.drawable.secure);
        } else {
            secIcon.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // Home navigation does not just finish this screen: it opens ActivitySecond as the new
        // root and clears the task.
        toolbar.setNavigationOnClickListener(v -> {
            Intent intent = new Intent(user_MyRate_Activity.this, ActivitySecond.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        // Setup ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // Both objects are built with this activity and the current token, and neither reference
        // is kept in a field.
        new HistoryMenu(this, AppConfig.getToken());
        new ServiceListView(this, AppConfig.getToken());

        // Setup table headers
        headerTable = (TableLayout) findViewById(R.id.table_ac_data);
        headerTable.setBackgroundColor(Color.WHITE);

        headerRow = new TableRow(this);
        headerRow.setBackgroundColor(getResources().getColor(R.color.header_bg_color));
        headerRow.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));

        TextView headerName = new TextView(this);
        headerName.setText("Name");
        headerName.setTextColor(getResources().getColor(R.color.header_text_color));
        headerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerName.setPadding(10, 15, 5, 15);
        headerName.setTypeface(null, Typeface.BOLD);
        headerRow.addView(headerName);

        TextView headerOperator = new TextView(this);
        headerOperator.setText("Operator");
        headerOperator.setTextColor(getResources().getColor(R.color.header_text_color));
        headerOperator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerOperator.setPadding(10, 15, 5, 15);
        headerOperator.setTypeface(null, Typeface.BOLD);
        headerRow.addView(headerOperator);

        TextView headerPrefix = new TextView(this);
        headerPrefix.setText("Prefix");
        headerPrefix.setTextColor(getResources().getColor(R.color.header_text_color));
        headerPrefix.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerPrefix.setPadding(5, 15, 5, 15);
        headerPrefix.setTypeface(null, Typeface.BOLD);
        headerRow.addView(headerPrefix);

        TextView headerRate = new TextView(this);
        headerRate.setText("Rate");
        headerRate.setTextColor(getResources().getColor(R.color.header_text_color));
        headerRate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerRate.setPadding(5, 15, 5, 15);
        headerRate.setTypeface(null, Typeface.BOLD);
        headerRow.addView(headerRate);

        TextView headerCommission = new TextView(this);
        headerCommission.setText("Com.%");
        headerCommission.setTextColor(getResources().getColor(R.color.header_text_color));
        headerCommission.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerCommission.setPadding(5, 15, 5, 15);
        headerCommission.setTypeface(null, Typeface.BOLD);
        headerRow.addView(headerCommission);

        TextView headerCharge = new TextView(this);
        headerCharge.setText("Char.%");
        headerCharge.setTextColor(getResources().getColor(R.color.header_text_color));
        headerCharge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerCharge.setPadding(5, 15, 5, 15);
        headerCharge.setTypeface(null, Typeface.BOLD);
        headerRow.addView(headerCharge);

        TextView headerStatus = new TextView(this);
        headerStatus.setText(" ");
        headerStatus.setTextColor(getResources().getColor(R.color.header_text_color));
        headerStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerStatus.setPadding(5, 15, 10, 15);
        headerStatus.setTypeface(null, Typeface.BOLD);
        headerRow.addView(headerStatus);

        headerTable.addView(headerRow, new TableLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // Fetch and display rate data
        Cursor cursor = db.getAllRates();

        // With no stored rates, the table keeps only its header and a toast is shown instead.
        if (cursor.getCount() > 0) {
            // A fresh cursor starts before the first row, so moveToNext visits every row exactly
            // once.
            while (cursor.moveToNext()) {
                String prefix = cursor.getString(2);
                String rate = cursor.getString(3);
                String commission = cursor.getString(4);
                String charge = cursor.getString(5);
                String status = cursor.getString(6);
                String productName = cursor.getString(7);
                String operatorName = cursor.getString(8);
                String typeName = cursor.getString(9);

                productNameList.add(productName);
                prefixList.add(prefix);
                rateList.add(rate);
                commissionList.add(commission);
                chargeList.add(charge);
                statusList.add(status);
                operatorList.add(operatorName);
                typeNameList.add(typeName);
            }
            // The table is built once, after all rows have been collected into the lists.
            buildRateTable();
        } else {
            Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
        }
        // The cursor is closed on both the empty and non-empty paths.
        cursor.close();
    }

    /**
     * Inflates the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rate, menu);
        return true;
    }

    /**
     * Handles actions from the options menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each tap on the sync item sends a new request; every item, including home, is also
        // passed on to the superclass.
        if (id == R.id.action_sync) {
            syncRates();
        }

        return super.onOptionsItemSelected(item);
    }
}
