/*
 * An activity shows the user's access logs. onCreate sets up two tabs and a toolbar from stored
 * preferences, then attaches an AccessLogAdapter to an empty list. A posted task checks the
 * network and calls loadAccessLogs, which sends an encrypted request, decrypts the reply and
 * appends one AccessLogEntry per returned row to that same list before notifying the adapter.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AccessLogAdapter;
import app.recharge.AccessLogEntry;
import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

public class logs_access_Activity extends AppCompatActivity {
    private int currentTab;
    private Toolbar toolbar;
    protected Handler handler;
    private ProgressDialog progressDialog;
    private AccessLogAdapter accessLogAdapter;
    private String brand;
    private final Boolean isActive;
    private ArrayList logEntries;
    private AesCrypto cryptoHelper;
    private String[] dates;
    private String[] events;
    private String[] ips;
    private String[] logMessages;
    private int lockLevel;
    private DeviceHelper deviceHelper;
    private final String pendingFilter;
    private final String pendingQuery;
    private RecyclerView recyclerView;
    private String requestData;
    private String userName;
    private int userLevel;

    public logs_access_Activity() {
        this.isActive = Boolean.FALSE;
        this.currentTab = 0;
        this.pendingQuery = "";
        this.pendingFilter = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_logs);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Loading.....");
        this.progressDialog.setCancelable(false);
        this.deviceHelper = new DeviceHelper(getApplicationContext());
        this.cryptoHelper = new AesCrypto(getApplicationContext());
        // Created before the adapter so that the adapter and the response handler share one list.
        this.logEntries = new ArrayList();
        this.handler = new Handler();
        this.currentTab = 1;
        TabHost tabs = (TabHost) findViewById(R.id.tabHost);
        tabs.setup();
        TabHost.TabSpec spec1 = tabs.newTabSpec("Access Logs");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("Access Logs");
        tabs.addTab(spec1);
        TabHost.TabSpec spec2 = tabs.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabs.addTab(spec2);
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Values missing from preferences fall back to null for strings and to 0 for the type and
        // lock level.
        this.brand = sharedPreferences.getString("KEY_brand", null);
        this.userName = sharedPreferences.getString("KEY_userName", null);
        this.userLevel = sharedPreferences.getInt("KEY_type", 0);
        this.lockLevel = sharedPreferences.getInt("KEY_lock", 0);
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        this.toolbar.setTitle(this.brand);
        setSupportActionBar(this.toolbar);
        ImageView imageView = (ImageView) this.toolbar.findViewById(R.id.image_view_secure);
        // Only lock level 1 shows the secure icon; any other value, including the default 0, shows
        // the other icon.
        if (this.lockLevel == 1) {
            imageView.setImageResource(R.drawable.secure);
        } else {
            imageView.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(logs_access_Activity.this, ActivitySecond.class);
                // Going home clears the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                logs_access_Activity.this.startActivity(intent);
            }
        });
        new HistoryMenu(this, AppConfig.getToken());
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view_logs);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The layout manager is set before this line so the adapter can add its scroll listener.
        this.accessLogAdapter = new AccessLogAdapter(this, this.logEntries, this.recyclerView);
        this.recyclerView.setAdapter(this.accessLogAdapter);
        // The posted runnable runs once for each onCreate, after onCreate has returned.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                boolean hasNetwork = DeviceHelper.isNetworkAvailable();
                if (hasNetwork) {
                    logs_access_Activity.this.loadAccessLogs();
                } else {
                    Toast.makeText(logs_access_Activity.this.getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the user name and user level, encrypted, and appends each returned log row to the
     * adapter's list.
     */
    private void loadAccessLogs() {
        HashMap<String, String> queryParams = new HashMap<>();
        // The user name comes from AppConfig.getUserName(), not from the userName read from
        // preferences; String.valueOf turns a null name into "null".
        queryParams.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        queryParams.put("KEY_USERLEVEL", String.valueOf(this.userLevel));
        try {
            // The plaintext is HashMap.toString(), shaped like "{KEY_USERNAME=...,
            // KEY_USERLEVEL=...}" with the key order unspecified. If encryption throws, the method
            // returns before the progress dialog appears.
            this.requestData = AesCrypto.encrypt(queryParams.toString());
        } catch (Exception e) {
            return;
        }
        // Both the success and the error callback dismiss this dialog.
        this.progressDialog.show();
        // The path is built from AppConfig.getServerUrl() followed by "/accessLogs".
        String requestPath = AppConfig.getServerUrl() + "/accessLogs";
        HashMap<String, String> params = new HashMap<>();
        params.put("KEY_DATA", this.requestData);
        ApiClient.getInstance(this).postRequest(requestPath, params, response -> {
            logs_access_Activity.this.progressDialog.dismiss();
            try {
                // A failure to decrypt or parse, or a missing "success" key, lands in the catch
                // block below and shows a toast.
                String decryptedJson = AesCrypto.decrypt(response);
                JSONObject responseJson = new JSONObject(decryptedJson);
                int success = responseJson.getInt("success");
                // Any value other than 1 goes to AppConfig.handleHttpError along with the server's
                // "error" text.
                if (success == 1) {
                    JSONArray logsArray = responseJson.getJSONArray("access");
                    // The four arrays are rebuilt at the response's length on each load; the list
                    // keeps the entries from earlier loads.
                    logs_access_Activity.this.dates = new String[logsArray.length()];
                    logs_access_Activity.this.ips = new String[logsArray.length()];
                    logs_access_Activity.this.events = new String[logsArray.length()];
                    logs_access_Activity.this.logMessages = new String[logsArray.length()];
                    for (int i = 0; i < logsArray.length(); i++) {
                        JSONObject logJson = logsArray.getJSONObject(i);
                        // Each row must have date, ip, event and log keys. A missing key throws to
                        // the catch block, and the rows already appended stay in the list.
                        logs_access_Activity.this.dates[i] = logJson.getString("date");
                        logs_access_Activity.this.ips[i] = logJson.getString("ip");
                        logs_access_Activity.this.events[i] = logJson.getString("event");
                        logs_access_Activity.this.logMessages[i] = logJson.getString("log");
                        // The constructor takes ip first and date second, not the order in which
                        // the keys are read.
                        logs_access_Activity.this.logEntries.add(new AccessLogEntry(logs_access_Activity.this.ips[i], logs_access_Activity.this.dates[i], logs_access_Activity.this.events[i], logs_access_Activity.this.logMessages[i]));
                    }
                    // The adapter is notified once, after all rows have been added.
                    logs_access_Activity.this.accessLogAdapter.notifyDataSetChanged();
                    return;
                }
                String errorMessage = responseJson.getString("error");
                AppConfig.handleHttpError(success, errorMessage);
            } catch (Exception e2) {
                Toast.makeText(logs_access_Activity.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
            }
        }, volleyError -> {
            // A network error shows the error's toString() and leaves the list unchanged.
            logs_access_Activity.this.progressDialog.dismiss();
            Toast.makeText(logs_access_Activity.this, volleyError.toString(), Toast.LENGTH_SHORT).show();
        });
    }
}
