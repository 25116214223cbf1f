/*
 * Builds a two-tab total report screen for the signed-in reseller. It reads the brand, user name,
 * level and lock flag from shared preferences, sets up the toolbar, and adds a bold header row to
 * the report table. When the network is available it posts an encrypted request with the user name
 * and level. On a success reply it adds one table row per reported service and computes the
 * figures shown in the summary rows. The reply callback writes its totals into fields, and the
 * table field is only set by the header builder, so that builder must run before the request is
 * sent.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.recharge.ServiceDatabaseHelper;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

public class report_Total_Activity extends AppCompatActivity {


    //Services
    private ServiceDatabaseHelper database;

    //TableView
    private TableLayout tbl;

    //Encryption
    private String requestData;

    //TextView
    private TextView tv_rsName,tv_totalCost,tv_cBalance,tv_total,tv_totalRecive,tv_totalpComm,
            tv_totalrComm,tv_balance_sell,tv_totalReturn,tv_balance,tv_balance_summery;

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private DeviceHelper deviceHelper;
    private AesCrypto aesCrypto;

    /**
     * Parallel arrays indexed by position in the reply's "report" array; each is reallocated to
     * that array's length on every success reply.
     */
    private int[] service_id;
    private double[] amount;
    private double[] cost;


    /**
     * Summary figures filled by the reply callback; totalCost is a running sum of the row costs
     * and starts at the field default of zero on the first call.
     */
    private double pComm,rComm,totalCost,balance,balance_sell,totalUse;
    private double PrevBalance,balance_summery_all;
    private double totalReturn,totalTransfer;

    /**
     * Read from preferences; 1 selects the secure toolbar icon, any other value the no-security
     * icon.
     */
    private int lock;

    private String brand,userName,service_name;
    private int userLevel;

    /**
     * Background of the final balance block, recoloured by the sign of the balance summary.
     */
    private LinearLayout last;
    /**
     * Optional summary rows, made visible only when their value is above zero and otherwise left
     * as the layout defines them.
     */
    private TableRow tr_balance_sell;
    private TableRow tr_rComm,tr_pComm;
    private final String TAG = "";
    private final String LOG_TAG = "";

    /**
     * Sends the total report request and fills the table and summary views from the decrypted JSON
     * reply; network and decode errors end in a toast.
     */
    private void total_report(){

        Map<String, String> map = new HashMap<String, String>();
        map.put("KEY_USERNAME",String.valueOf(AppConfig.getUserName()));
        map.put("KEY_USERLEVEL",String.valueOf(userLevel));
        try {
            // The payload is the map's toString form, e.g. {KEY_USERNAME=..., KEY_USERLEVEL=...},
            // encrypted and sent as the single KEY_DATA parameter.
            requestData = AesCrypto.encrypt(map.toString());
        } catch (Exception e) {
            // Returns before the progress dialog is shown, so a failed encryption leaves no dialog
            // open and sends nothing.
            return;
        }

        progressDialog.show();
        String url = AppConfig.getServerUrl()+"/totalReport";

        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_DATA",requestData );

        ApiClient.getInstance(this).postRequest(url, params,
                (successResponse) -> {
                    // Dismissed first so that every later path, including the catch below, leaves
                    // the dialog closed.
                    progressDialog.dismiss();

                    try {
                        String response = successResponse;
                        String res;
                        res = AesCrypto.decrypt(response);
                        JSONObject jsonResponse;
                        jsonResponse = new JSONObject(res);
                        // Only 1 counts as success; any other value is passed with the "error"
                        // text to handleHttpError.
                        int jsonResp_tag = jsonResponse.getInt("success");

                        if (jsonResp_tag == 1) {

                            // Reset so that a blank field in this reply counts as zero rather than
                            // keeping a value from an earlier reply.
                            pComm = 0.0;
                            rComm = 0.0;
                            totalTransfer = 0.0;
                            totalReturn = 0.0;
                            PrevBalance = 0.0;
                            balance = 0.0;
                            balance_sell = 0.0;

                            // Commas are stripped from these four values before parsing, so
                            // "1,250.50" parses as 1250.50.
                            String r_pcomm = jsonResponse.getString("pcomm").replaceAll(",","");
                            String r_Bsell = jsonResponse.getString("bSell").replaceAll(",","");
                            String r_Rcomm="";
                            String r_Rnow_balance="";
                            r_Rcomm=jsonResponse.getString("rcomm").replaceAll(",","");
                            r_Rnow_balance=jsonResponse.getString("rBalance").replaceAll(",","");
                            // These three are parsed as sent, so a value containing a comma makes
                            // parseDouble throw and the reply ends in the server error toast.
                            String r_transfer=jsonResponse.getString("transfer");
                            String r_totalReturn=jsonResponse.getString("return");
                            String r_now_balance=jsonResponse.getString("balance");

                            // Blank strings skip parsing and keep the zero set above; getString
                            // throws if a key is missing, which also lands in the catch.
                            if(AppConfig.isNotBlank(r_Rnow_balance)) {
                                PrevBalance = Double.parseDouble(r_Rnow_balance);
                            }
                            if(AppConfig.isNotBlank(r_Bsell)) balance_sell = Double.parseDouble(r_Bsell);
                            if(AppConfig.isNotBlank(r_transfer)) totalTransfer = Double.parseDouble(r_transfer);
                            if(AppConfig.isNotBlank(r_totalReturn)) totalReturn = Double.parseDouble(r_totalReturn);
                            if(AppConfig.isNotBlank(r_now_balance)) balance = Double.parseDouble(r_now_balance);

                            if(AppConfig.isNotBlank(r_pcomm)) pComm = Double.parseDouble(r_pcomm);
                            if(AppConfig.isNotBlank(r_Rcomm))rComm = Double.parseDouble(r_Rcomm);

                            JSONArray jsonArray = jsonResponse.getJSONArray("report");

                            if(!jsonArray.equals(null)) {
                                service_id= new int[jsonArray.length()];
                                amount = new double[jsonArray.length()];
                                cost = new double[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject job = jsonArray.getJSONObject(i);

                                    service_id[i] = job.getInt("service_id");

                                    amount[i] = job.getDouble("amount");

                                    cost[i] = job.getDouble("cost");

                                    totalCost = totalCost + cost[i];

                                    // Maps the service id to a title through the local service
                                    // table; when several rows match, the last one read is used.
                                    // The cursor is closed on every pass.
                                    Cursor cursor = database.getServiceTitlesByType(String.valueOf(service_id[i]));

                                    if(cursor.getCount() > 0) {
                                        while (cursor.moveToNext()) {
                                            service_name = cursor.getString(0);
                                        }
                                    }
                                    cursor.close();
                                    TableRow row = new TableRow(this);
                                    // These params are replaced by the TableLayout params passed
                                    // to addView below.
                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                    row.setLayoutParams(lp);

                                    // Stripes the rows: odd indexes (the second, fourth, ...) get
                                    // the odd row colour and the rest are white.
                                    if (i % 2 != 0)
                                        row.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                                    else
                                        row.setBackgroundColor(Color.WHITE);

                                    TextView service = new TextView(this);
                                    service.setText(String.valueOf(service_name));
                                    service.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    service.setPadding(10, 5, 10, 5);
                                    row.addView(service);

                                    TextView amnt = new TextView(this);
                                    // Row values are shown with String.valueOf, e.g. 50.0, while
                                    // the cost and use totals below are formatted to two decimals.
                                    amnt.setText(String.valueOf(amount[i]));
                                    amnt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    amnt.setPadding(10, 5, 10, 5);
                                    amnt.setGravity(Gravity.RIGHT);
                                    row.addView(amnt);

                                    TextView cst = new TextView(this);
                                    cst.setText(String.valueOf(cost[i]));
                                    cst.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                    cst.setPadding(10, 5, 10, 5);
                                    cst.setGravity(Gravity.RIGHT);
                                    row.addView(cst);

                                    tbl.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                }
                            }

                            // Example: bSell 150 and rBalance 100 give balance_sell 50; totalCost
                            // 300 and balance 200 give totalUse 550; transfer 500, pcomm 30, rcomm
                            // 20 and return 10 give 540; BalanceSummary is 540 - 550 = -10.
                            balance_sell = balance_sell-PrevBalance;
                            totalUse = totalCost+balance+balance_sell;
                            balance_summery_all = totalTransfer+pComm+rComm-totalReturn;
                            double BalanceSummary = balance_summery_all-totalUse;

                            // Only a positive difference reveals the row, so in the example above
                            // the row with 50.0 is shown.
                            if(balance_sell>0) {
                                tr_balance_sell.setVisibility(View.VISIBLE);
                                tv_balance_sell.setText(String.valueOf(balance_sell));
                            }
                            tv_totalCost.setText(String.format("%.2f",totalCost));
                            tv_cBalance.setText(String.valueOf(balance));
                            tv_total.setText(String.format("%.2f",totalUse));

                            if(rComm>0){
                                tr_rComm.setVisibility(View.VISIBLE);
                                tv_totalrComm.setText(String.valueOf(rComm));
                            }
                            if(pComm>0){
                                tr_pComm.setVisibility(View.VISIBLE);
                                tv_totalpComm.setText(String.valueOf(pComm));
                            }

                            tv_totalRecive.setText(String.valueOf(totalTransfer ));
                            tv_totalReturn.setText(String.valueOf(totalReturn));
                            tv_balance.setText(String.valueOf(balance_summery_all));
                            tv_balance_summery.setText(String.format("%.2f", BalanceSummary));

                            // Light blue for a positive summary; a negative one turns red below,
                            // and exactly zero leaves the layout's colours.
                            if(BalanceSummary>0)
                            {
                                last.setBackgroundColor(Color.parseColor("#B3E5FC"));
                                tv_balance_summery.setTextColor(Color.parseColor("#01579B"));
                            }

                            if(BalanceSummary<0)
                            {
                                last.setBackgroundColor(Color.parseColor("#FFCDD2"));
                                tv_balance_summery.setTextColor(Color.parseColor("#B71C1C"));
                            }

                        } else {
                            AppConfig.handleHttpError(jsonResp_tag, jsonResponse.getString("error"));
                        }

                    } catch (Exception e) {
                        // Catches decryption, JSON and number format failures alike; views already
                        // updated before the failure keep their new values.
                        Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
                    }

                }, errorResponse -> {
            // Transport failures close the dialog and show the error object's text.
            progressDialog.dismiss();

                    Toast.makeText(this,errorResponse.toString(),Toast.LENGTH_SHORT).show();
                });

    }

    /**
     * Sets up tabs, toolbar and views, builds the table header, then requests the report only if a
     * network is available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_total);
        database = new ServiceDatabaseHelper(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        deviceHelper = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());

        TabHost tabHost = (TabHost)findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tc = tabHost.newTabSpec("Total Report");
        tc.setContent(R.id.tab1);
        tc.setIndicator("Total Report");
        tabHost.addTab(tc);

        TabHost.TabSpec tc1 = tabHost.newTabSpec("Reports");
        tc1.setContent(R.id.tab2);
        tc1.setIndicator("Reports");
        tabHost.addTab(tc1);

        //Initialization
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Missing preferences fall back to null for text and 0 for the level and lock flag, and
        // that level is sent to the server as is.
        brand = pref.getString("KEY_brand", null);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        lock = pref.getInt("KEY_lock", 0);

        //Toolbar Menu Action
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView iv_secure = (ImageView)toolbar.findViewById(R.id.image_view_secure);
        if(lock == 1) iv_secure.setImageResource(R.drawable.secure);
        else iv_secure.setImageResource(R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The home button starts ActivitySecond in a new task with the current task cleared, so
        // back does not return here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(report_Total_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        tv_rsName = (TextView)findViewById(R.id.tv_rsName);
        tv_totalCost = (TextView)findViewById(R.id.tv_totalCost);
        tv_cBalance = (TextView)findViewById(R.id.tv_cBalance);
        tv_total = (TextView)findViewById(R.id.tv_total);
        tv_totalRecive = (TextView)findViewById(R.id.tv_totalReceive);

        tv_totalpComm = (TextView)findViewById(R.id.tv_totalpComm);
        tv_totalrComm = (TextView)findViewById(R.id.tv_totalrComm);
        tv_balance_sell = (TextView)findViewById(R.id.tv_balance_sell);

        tv_totalReturn = (TextView)findViewById(R.id.tv_totalReturn);
        tv_balance =(TextView)findViewById(R.id.tv_balance);
        tv_balance_summery =(TextView)findViewById(R.id.tv_balance_summery);
        last = (LinearLayout)findViewById(R.id.balance_layout);

        tr_balance_sell = (TableRow)findViewById(R.id.tableRow13);
        tr_rComm = (TableRow)findViewById(R.id.tableRow9);
        tr_pComm = (TableRow)findViewById(R.id.tableRow10);

        // A missing user name shows as "null" through string concatenation.
        tv_rsName.setText("Reseller: "+userName+"("+userLevel+")");;

        new HistoryMenu(this,AppConfig.getToken());


        // Must come before total_report because it assigns tbl, which the reply callback adds rows
        // to, and it makes the header the table's first row.
        buildTableHeader();

        // Check for Internet Connection
        if (DeviceHelper.isNetworkAvailable()) {
            total_report();

        }
        else {
            // Internet connection is not present
            Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the report table, gives it the odd row colour as background and appends a bold
     * Service Name / Amount / Cost header row.
     */
    public void buildTableHeader() {

        tbl = (TableLayout) findViewById(R.id.table_total_report);
        // The header row sets no background of its own, so this table colour shows behind it.
        tbl.setBackgroundColor(getResources().getColor(R.color.odd_row_color));

        TableRow tableRowHead = new TableRow(this);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tableRowHead.setLayoutParams(lp1);

        TextView service = new TextView(this);
        service.setText("Service Name");
        service.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        service.setTypeface(null, Typeface.BOLD);
        service.setPadding(10, 5, 10, 5);
        tableRowHead.addView(service);

        TextView amnt = new TextView(this);
        amnt.setText("Amount");
        amnt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        amnt.setTypeface(null, Typeface.BOLD);
        amnt.setGravity(Gravity.RIGHT);
        amnt.setPadding(10, 5, 10, 5);
        tableRowHead.addView(amnt);

        TextView cost = new TextView(this);
        cost.setText("Cost");
        cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cost.setTypeface(null, Typeface.BOLD);
        // The cost header has a wider left padding than the data cells, which use 10.
        cost.setPadding(20, 5, 10, 5);
        tableRowHead.addView(cost);

        tbl.addView(tableRowHead, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


}
