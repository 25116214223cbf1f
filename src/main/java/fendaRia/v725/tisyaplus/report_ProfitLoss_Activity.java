/*
 * Builds a profit-and-loss table for one period from a server report. onCreate reads the period
 * and option from the intent, sets up the tabs, toolbar, totals views and the bold header row,
 * then calls loadReport only when the network is available. loadReport encrypts the request map,
 * posts it, decrypts the reply and, for each report row, turns the service id into a title from
 * the local database, appends a striped row and adds to the running totals. The three totals and
 * the coloured profit are written only after every row has been added, so the table, totals views
 * and database must all be set before loadReport runs.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.ServiceDatabaseHelper;

/**
 * Profit and loss of one period, built like report_Total_Activity: HistoryMenu passes the period
 * as KEY_date (a day as yyyy-MM-dd, or a label such as "This Month ") and KEY_REPORT_OPTION ("" for
 * the day, "1" this month, "2" last month, "3" last 3 months, "4" last 6 months). Each service row
 * shows the amount sold, its cost and the profit (amount minus cost).
 */
public class report_ProfitLoss_Activity extends AppCompatActivity {

    /**
     * Local service database, used only to turn the server's service ids into readable titles.
     */
    private ServiceDatabaseHelper database;
    private TableLayout table;
    private TextView totalAmountView, totalCostView, profitView;
    private ProgressDialog progressDialog;
    private String period, reportOption;
    /**
     * Read from the "KEY_type" preference (0 if absent) and sent to the server as KEY_USERLEVEL.
     */
    private int userLevel;

    /**
     * Asks the server for the period's sales per service and fills the table and the totals.
     */
    private void loadReport() {
        // The map's toString text, not JSON, is what gets encrypted and sent under the single
        // KEY_DATA parameter.
        Map<String, String> map = new HashMap<String, String>();
        map.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        map.put("KEY_USERLEVEL", String.valueOf(userLevel));
        map.put("KEY_DATE", period);
        map.put("KEY_REPORT_OPTION", reportOption);
        String requestData;
        try {
            requestData = AesCrypto.encrypt(map.toString());
        } catch (Exception e) {
            // If encryption throws, the method returns before the progress dialog is shown, so no
            // dialog is left on screen and no request is sent.
            return;
        }

        // Shown only once encryption has succeeded; both the success and the error callback
        // dismiss it.
        progressDialog.show();
        String url = AppConfig.getServerUrl() + "/profitLoss";
        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_DATA", requestData);

        ApiClient.getInstance(this).postRequest(url, params, response -> {
            progressDialog.dismiss();
            try {
                JSONObject json = new JSONObject(AesCrypto.decrypt(response));
                int success = json.getInt("success");
                // Any success value other than 1 is passed to AppConfig.handleHttpError with the
                // server's error text, and the table keeps only its header.
                if (success != 1) {
                    AppConfig.handleHttpError(success, json.getString("error"));
                    return;
                }
                // Totals are summed from the raw doubles rather than the rounded strings; for
                // example, amounts 100 and 50 with costs 95.5 and 48 give 150.00, 143.50 and a
                // profit of 6.50.
                double totalAmount = 0, totalCost = 0;
                JSONArray report = json.getJSONArray("report");
                for (int i = 0; i < report.length(); i++) {
                    JSONObject row = report.getJSONObject(i);
                    double amount = row.getDouble("amount");
                    double cost = row.getDouble("cost");
                    totalAmount += amount;
                    totalCost += cost;

                    // The raw service_id is the fallback label; the cursor loop overwrites it with
                    // each matching title, so the last match wins and an unknown id is shown as it
                    // is.
                    String serviceName = row.getString("service_id");
                    Cursor cursor = database.getServiceTitlesByType(serviceName);
                    while (cursor.moveToNext()) {
                        serviceName = cursor.getString(0);
                    }
                    // Closed once per row, so no cursor stays open as the loop moves on to the
                    // next report row.
                    cursor.close();
                    addRow(i, serviceName, String.format("%.2f", amount), String.format("%.2f", cost),
                            String.format("%.2f", amount - cost), Typeface.NORMAL);
                }
                double profit = totalAmount - totalCost;
                totalAmountView.setText(String.format("%.2f", totalAmount));
                totalCostView.setText(String.format("%.2f", totalCost));
                profitView.setText(String.format("%.2f", profit));
                // Positive profit turns blue and negative turns red; exactly zero leaves the
                // colour the layout gives it.
                if (profit > 0) {
                    profitView.setTextColor(Color.parseColor("#01579B"));
                } else if (profit < 0) {
                    profitView.setTextColor(Color.parseColor("#B71C1C"));
                }
            } catch (Exception ignored) {
            }
        }, error -> {
            // On a network error the dialog is dismissed and the error's text is shown in a toast;
            // the totals keep their layout values.
            progressDialog.dismiss();
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Adds one row of four cells; index -1 is the header, odd data rows get the stripe colour.
     */
    private void addRow(int index, String service, String amount, String cost, String profit, int style) {
        TableRow row = new TableRow(this);
        // Java's remainder keeps the sign, so the header's -1 % 2 is -1 and it also gets the
        // odd-row colour, while data rows 0, 2, 4 stay white.
        if (index % 2 != 0) {
            row.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
        } else {
            row.setBackgroundColor(Color.WHITE);
        }
        String[] cells = {service, amount, cost, profit};
        for (int c = 0; c < cells.length; c++) {
            TextView cell = new TextView(this);
            cell.setText(cells[c]);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            cell.setTypeface(null, style);
            cell.setPadding(10, 5, 10, 5);
            // The service-name column stays left-aligned; the three number columns are
            // right-aligned.
            if (c > 0) {
                cell.setGravity(Gravity.RIGHT);
            }
            row.addView(cell);
        }
        // Rows are only ever appended, so the header must be added before any data rows arrive.
        table.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_profit_loss);
        database = new ServiceDatabaseHelper(this);
        new DeviceHelper(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        Intent intent = getIntent();
        // If the extra is missing this is null, and the period line then reads "Report: null".
        period = intent.getStringExtra("KEY_date");
        reportOption = intent.getStringExtra("KEY_REPORT_OPTION");

        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();
        TabHost.TabSpec reportTab = tabHost.newTabSpec("Profit Loss");
        reportTab.setContent(R.id.tab1);
        reportTab.setIndicator("Profit Loss");
        tabHost.addTab(reportTab);
        TabHost.TabSpec menuTab = tabHost.newTabSpec("Reports");
        menuTab.setContent(R.id.tab2);
        menuTab.setIndicator("Reports");
        tabHost.addTab(menuTab);

        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        userLevel = pref.getInt("KEY_type", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(pref.getString("KEY_brand", null));
        setSupportActionBar(toolbar);
        ImageView secureIcon = (ImageView) toolbar.findViewById(R.id.image_view_secure);
        // A lock flag of 1 shows the secure icon; any other value, including the default 0, shows
        // the no-security icon.
        if (pref.getInt("KEY_lock", 0) == 1) secureIcon.setImageResource(R.drawable.secure);
        else secureIcon.setImageResource(R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home = new Intent(report_ProfitLoss_Activity.this, ActivitySecond.class);
                // The home button clears the whole task and starts ActivitySecond afresh, so Back
                // cannot return to this report.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(home);
            }
        });

        ((TextView) findViewById(R.id.tv_period)).setText("Report: " + period);
        totalAmountView = (TextView) findViewById(R.id.tv_total_amount);
        totalCostView = (TextView) findViewById(R.id.tv_total_cost);
        profitView = (TextView) findViewById(R.id.tv_profit);
        table = (TableLayout) findViewById(R.id.table_profit_loss);
        // Added here, before loadReport, so the header always sits above the data rows.
        addRow(-1, "Service Name", "Amount", "Cost", "Profit", Typeface.BOLD);

        new HistoryMenu(this, AppConfig.getToken());

        // Offline, no request is made, and the table shows only its header.
        if (DeviceHelper.isNetworkAvailable()) {
            loadReport();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
