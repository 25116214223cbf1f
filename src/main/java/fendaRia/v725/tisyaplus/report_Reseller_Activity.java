/*
 * Shows a financial summary for one sub-reseller, whose user name arrives in the launching
 * intent's KEY_subUserName extra. onCreate reads brand, type and lock flag from preferences, binds
 * the summary views, adds the table header and then calls requestReport. requestReport posts the
 * user name, a level one below the stored type, and the sub-reseller name, all encrypted into
 * KEY_DATA, to the totalReport endpoint. It then decrypts the JSON reply, adds one table row per
 * reported service and computes the totals. The difference between money received and value held
 * decides the final balance figure and its colour.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.ServiceDatabaseHelper;

public class report_Reseller_Activity extends AppCompatActivity
{
	
	private final String emptyString="";
	private final String emptyValue="";


	/**
	 * Fetches and renders the report. The same response handler writes every summary field and
	 * appends rows to reportTable. It therefore needs onCreate to have bound all the views and
	 * called addHeaderRow first.
	 */
	private void requestReport(){
		
		
		Map<String, String> report_param = new HashMap<String,String>();
		// The user name is sent under the user-name key. The reseller being reported on goes in
		// RS_USERNAME.
		report_param.put("KEY_USERNAME",    String.valueOf(AppConfig.getUserName()));
		report_param.put("KEY_USERLEVEL", String.valueOf(userLevel));
		report_param.put("RS_USERNAME", subUserName);
		try {
			// The encrypted text is the map's toString form with its three entries in unspecified
			// order. If encryption fails, the method returns before the dialog is shown.
			requestData = AesCrypto.encrypt(report_param.toString());			
		} catch(Exception e) {return;}
		
		
		
		progressDialog.show();
		String url = AppConfig.getServerUrl() + "/totalReport";

	

		// Request parameters carry the encrypted payload
		Map<String, String> params = new HashMap<>();
		params.put("KEY_DATA", requestData);

		ApiClient.getInstance(this).postRequest(
				url,
				params,
				response -> {
					progressDialog.dismiss();
					try {
						// The reply is itself encrypted, unlike the plain request URL. Only
						// success equal to 1 draws the report; any other status goes to
						// AppConfig.handleHttpError with the server's error text.
						String decryptedJson = AesCrypto.decrypt(response);
						JSONObject res = new JSONObject(decryptedJson);
						int status = res.getInt("success");
						if(status==1){
							// The fields are reset so that a value the server sends blank stays 0
							// rather than keeping a previous figure.
							pComm=0.00;
							rComm=0.00;
							transfer=0.00;
							returned=0.00;
							rBalance=0.00;
							balance=0.00;
							balanceSell=0.00;
	

							// Commas are stripped from these four before parsing, so "1,250.50"
							// becomes 1250.5. transfer, return and balance below are parsed as
							// sent, without stripping.
							String pcommString = res.getString("pcomm").replaceAll(",", "");
							String balanceSellString = res.getString("bSell").replaceAll(",", "");
							String rBalanceString = res.getString("rBalance").replaceAll(",", "");
							String rcommString = res.getString("rcomm").replaceAll(",", "");
							String transferString = res.getString("transfer");	
							String returnString = res.getString("return");
							String balanceString = res.getString("balance");
							
							//Parameter values..	
							if (AppConfig.isNotBlank(rBalanceString)){rBalance = Double.parseDouble(rBalanceString);}
							if (AppConfig.isNotBlank(balanceSellString)){balanceSell = Double.parseDouble(balanceSellString);}
							if (AppConfig.isNotBlank(transferString)){transfer = Double.parseDouble(transferString);}
							if (AppConfig.isNotBlank(returnString)){returned = Double.parseDouble(returnString);}
							if (AppConfig.isNotBlank(balanceString)){balance = Double.parseDouble(balanceString);}
							if (AppConfig.isNotBlank(pcommString)){pComm = Double.parseDouble(pcommString);}
							if (AppConfig.isNotBlank(rcommString)){rComm = Double.parseDouble(rcommString);}
							
							// getJSONArray throws if "report" is missing. The catch at the end
							// then skips all of the table and totals drawing.
							JSONArray report = res.getJSONArray("report");
							//initializing array variables..
							

							if(!report.equals(null)){
								// The three arrays are indexed in step: entry i of each describes
								// the same service row.
								serviceIds = new int[report.length()];
								amounts = new double[report.length()];
								costs = new double[report.length()];

								for (int i = 0; i < report.length(); i++) {
									JSONObject jslog = report.getJSONObject(i);


									// Each cost is added into costSum, which later feeds the
									// total.
									serviceIds[i] = jslog.getInt("service_id");
									amounts[i] = jslog.getDouble("amount");
									costs[i] = jslog.getDouble("cost");

									//cost summary..............
									costSum = costSum+costs[i];

									// row view..................

									Cursor serviceData = dbHelper.getServiceTitlesByType(String.valueOf(serviceIds[i]));
									// The service title comes from the local database by service
									// id. With several matching rows, the last row's first column
									// wins. With none, serviceName keeps the title set for the
									// previous row, or null before any, which shows as "null".
									if (serviceData.getCount() > 0) {
										while (serviceData.moveToNext()) {
											serviceName = (serviceData.getString(0));
										} }


									TableRow tr = new TableRow(this);
									FrameLayout.LayoutParams trParams = new FrameLayout.LayoutParams(	FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT );
									tr.setLayoutParams(trParams);

									// Rows alternate colours: i = 0, 2, 4 are white and i = 1, 3,
									// 5 use odd_row_color. The header row sits above them and is
									// not counted.
									if((i % 2) != 0){
										tr.setBackgroundColor(getResources().getColor(R.color.odd_row_color));}
									else{
										tr.setBackgroundColor(Color.WHITE);}

									TextView txtName = new TextView(this);
									txtName.setText(String.valueOf(serviceName));
									txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
									txtName.setPadding(10, 5, 10, 5);
									tr.addView(txtName);

									TextView txtAmount = new TextView(this);
									txtAmount.setText(String.valueOf(amounts[i]));
									txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
									txtAmount.setPadding(10, 5, 10, 5);
									txtAmount.setGravity(Gravity.RIGHT);
									tr.addView(txtAmount);

									TextView txtCost = new TextView(this);
									txtCost.setText(String.valueOf(costs[i]));
									txtCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
									txtCost.setPadding(10, 5, 10, 5);
									txtCost.setGravity(Gravity.RIGHT);
									tr.addView(txtCost);

		
									// reportTable is the table that addHeaderRow looked up, so
									// data rows follow the header.
									reportTable.addView(tr, new TableLayout.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
								}}
							//totals..................................
												
							balanceSell = balanceSell-rBalance;
							// Example: costSum 300, balance 50, bSell 120 and rBalance 20 give
							// balanceSell 100 and total 450. Then transfer 500, pComm 10, rComm 5
							// and returned 40 give netReceived 475, so summary is 475 - 450 = 25.
							total = costSum+balance+balanceSell;
							netReceived = transfer+pComm+rComm-returned;
							double summary = netReceived-total;
														
							// These three rows are only made visible when their value is above
							// zero. They are never hidden again here, so they rely on the layout's
							// starting visibility.
							if (balanceSell > 0){ balanceSellRow.setVisibility(View.VISIBLE); balanceSellView.setText(String.valueOf(balanceSell));};
							if (rComm > 0){ rCommRow.setVisibility(View.VISIBLE); rCommView.setText(String.valueOf(rComm));};
							if (pComm > 0){ pCommRow.setVisibility(View.VISIBLE); pCommView.setText(String.valueOf(pComm));};
								// costSum, total and summary are shown with two decimals via %.2f.
								// The other figures use String.valueOf, so 12.5 shows as "12.5"
								// and 12.0 as "12.0".
								totalCostView.setText(String.format("%.2f",costSum));
								balanceView.setText( String.valueOf(balance)); 
								totalView.setText(String.format("%.2f",total)); 
								receiveView.setText( String.valueOf(transfer)); 
								returnView.setText( String.valueOf(returned)); 
								balanceView2.setText( String.valueOf(netReceived)); 
								balanceSummaryView.setText(String.format("%.2f",summary));

							// A positive summary turns the balance area blue and a negative one
							// red. Exactly zero leaves the layout's own colours unchanged.
							if (summary > 0){
								balanceLayout.setBackgroundColor(Color.parseColor("#B3E5FC"));
								balanceSummaryView.setTextColor(Color.parseColor("#01579B"));}
								
							if (summary < 0){
								balanceLayout.setBackgroundColor(Color.parseColor("#FFCDD2"));
								balanceSummaryView.setTextColor(Color.parseColor("#B71C1C"));}
				
						} 
						else {
							String error_message = res.getString("error");
							AppConfig.handleHttpError(status, error_message);
				}
			} catch(Exception e) {}
				},
				error -> {
					// A network or server failure only clears the dialog and shows the error text.
					// The table keeps its header alone.
					progressDialog.dismiss();
					Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
		}
		);

	}
	private ServiceDatabaseHelper dbHelper;
    private Toolbar toolbar;
	private ProgressDialog progressDialog;
	private DeviceHelper connectivityHelper;
	private AesCrypto aesCrypto;

	private String subUserName,brand, userName;
	private String requestData,serviceName;
	private int userLevel,userType;
	private int[] serviceIds;
	private double[] amounts,costs;
	private double balanceSell,pComm,rComm,transfer,returned,rBalance,balance,total,costSum,netReceived;

		private TableLayout reportTable;
		private TableRow balanceSellRow,pCommRow,rCommRow;
		private TextView  resellerNameView,totalCostView,balanceView,totalView,receiveView,returnView,pCommView,rCommView,balanceSellView,balanceView2,balanceSummaryView;
		private LinearLayout balanceLayout;
	private int lockStatus;
	
	/**
	 * Looks up reportTable and adds the bold "Service Name / Amount / Cost" header as its first
	 * row. It must run before requestReport, whose response handler adds data rows to the same
	 * table.
	 */
	public void addHeaderRow() {
		//Report table
		reportTable = (TableLayout) findViewById(R.id.table_total_report);
		reportTable.setBackgroundColor(getResources().getColor(R.color.odd_row_color));

		//header row entry
		TableRow tr = new TableRow(this);
		FrameLayout.LayoutParams trParams = new FrameLayout.LayoutParams(	FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT );
		tr.setLayoutParams(trParams);

		TextView txtName = new TextView(this);
		txtName.setText("Service Name");
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		txtName.setTypeface(null, Typeface.BOLD);
		txtName.setPadding(10, 5, 10, 5);
		tr.addView(txtName);
		TextView txtAmount = new TextView(this);
		txtAmount.setText("Amount");
		txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		txtAmount.setTypeface(null, Typeface.BOLD);
		txtAmount.setGravity(Gravity.RIGHT);
		txtAmount.setPadding(10, 5, 10, 5);
		tr.addView(txtAmount);
		TextView txtCost = new TextView(this);
		txtCost.setText("Cost");
		txtCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		txtCost.setTypeface(null, Typeface.BOLD);
		txtCost.setPadding(20, 5, 10, 5);
		tr.addView(txtCost);

		//add row to table
		reportTable.addView(tr, new TableLayout.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		}//header row end

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_total);
		dbHelper = new ServiceDatabaseHelper(this);
		// The dialog is built before requestReport runs at the end of onCreate, because
		// requestReport shows it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);
		connectivityHelper = new DeviceHelper(getApplicationContext());
		aesCrypto = new AesCrypto(getApplicationContext());
		TabHost host = (TabHost) findViewById(R.id.tabHost);
		host.setup();
		
		//Tab 1
		TabHost.TabSpec spec = host.newTabSpec("Reseller Report");
		spec.setContent(R.id.tab1);
		spec.setIndicator("Reseller Report");
		host.addTab(spec);
		//Tab 2
		TabHost.TabSpec spec3 = host.newTabSpec("Reports");
		spec3.setContent(R.id.tab2);
		spec3.setIndicator("Reports");
		host.addTab(spec3);
		SharedPreferences sharedPreferences = this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		brand = sharedPreferences.getString("KEY_brand", null);
		userName = sharedPreferences.getString("KEY_userName",null);
		userType= sharedPreferences.getInt("KEY_type", 0); 
		lockStatus= sharedPreferences.getInt("KEY_lock", 0);

		// Without this extra, subUserName is null. It then prints as "null" in the label and is
		// sent as-is under RS_USERNAME.
		subUserName = getIntent().getStringExtra("KEY_subUserName");
		
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(brand);
		this.setSupportActionBar(toolbar);
        ImageView view = (ImageView) toolbar.findViewById(R.id.image_view_secure);
		// Only a lock flag of 1 shows the secure icon; any other value shows the unsecured one.
		if(lockStatus==1){ view.setImageResource(R.drawable.secure);}else{view.setImageResource(R.drawable.no_security);}
		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(report_Reseller_Activity.this,ActivitySecond.class);
					// Home opens ActivitySecond in a cleared task rather than returning through
					// the back stack.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}
			});


		
		resellerNameView = (TextView) findViewById(R.id.tv_rsName);
		totalCostView = (TextView) findViewById(R.id.tv_totalCost);
		balanceView = (TextView) findViewById(R.id.tv_cBalance);
		totalView = (TextView) findViewById(R.id.tv_total);
		receiveView = (TextView) findViewById(R.id.tv_totalReceive);
		returnView = (TextView) findViewById(R.id.tv_totalReturn);
		pCommView = (TextView) findViewById(R.id.tv_totalpComm);
		rCommView = (TextView) findViewById(R.id.tv_totalrComm);
		balanceSellView = (TextView) findViewById(R.id.tv_balance_sell);
		balanceView2 = (TextView) findViewById(R.id.tv_balance);
		balanceSummaryView = (TextView) findViewById(R.id.tv_balance_summery);
		balanceLayout = (LinearLayout) findViewById(R.id.balance_layout);
		
		balanceSellRow = (TableRow) findViewById(R.id.tableRow13);
			rCommRow = (TableRow) findViewById(R.id.tableRow9);
			pCommRow = (TableRow) findViewById(R.id.tableRow10);

			// The level shown and sent is one below the stored type. A stored type of 3 gives
			// level 2, and a missing type (default 0) gives -1.
			userLevel = userType - 1;
			resellerNameView.setText("Reseller: " + subUserName + "(" + userLevel + ")");
		new HistoryMenu(this, AppConfig.getToken());
			// addHeaderRow must come before requestReport, so that reportTable exists and the
			// header stays above the data rows.
			addHeaderRow();

		if (DeviceHelper.isNetworkAvailable()){
			requestReport();
		} else{Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
		}

        }

}
