/*
 * Shows a two-column grid of offers fetched from the server for the signed-in user. onCreate reads
 * the user's name, level, brand and lock flag from the "MyPref" preferences, builds two tabs and
 * the toolbar, creates the progress dialog and, when the network is available, calls
 * requestOffers. requestOffers encrypts the user name and level into a single KEY_DATA parameter
 * and posts it to the offer_list endpoint. A successful response goes to showOffers, which parses
 * it as a JSON array, turns each element into an OfferItem and binds the list to the RecyclerView
 * through a new OfferListAdapter.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.OfferItem;
import app.recharge.OfferListAdapter;
import app.recharge.ServiceDatabaseHelper;

public class offers_List_Activity extends AppCompatActivity
{

	
	private final String emptyString="";
	private final String emptyValue="";
	private String[] countries,operators,descriptions,amounts,discounts;
	private ArrayList offerList;
	private RecyclerView recyclerView;
	private OfferListAdapter offerAdapter;
	private GridLayoutManager gridLayoutManager;
	
	
	/**
	 * Sends the user name and level, encrypted together, to the offer_list endpoint. The progress
	 * dialog stays up while the request is in flight. On success the raw response text goes to
	 * showOffers. On failure the error text is shown in a toast.
	 */
	private void requestOffers(){
		
		
		Map<String, String> offers_param = new HashMap<String,String>();
		// String.valueOf turns a user name missing from preferences (null) into the text "null"
		// instead of throwing.
		offers_param.put("KEY_USERNAME",    String.valueOf(userName));
		offers_param.put("KEY_USERLEVEL", String.valueOf(userLevel));
		
		try {
			// What gets encrypted is the map's toString form, for example {KEY_USERNAME=u1,
			// KEY_USERLEVEL=2}, and HashMap gives no fixed key order. If encryption throws, the
			// method returns before the dialog is shown, so no spinner is left on screen.
			requestData = AesCrypto.encrypt(offers_param.toString());			
		} catch(Exception e) {
			return;
		}
				// Both callbacks below dismiss the dialog, and it was built as non-cancelable, so
				// one of them must run to free the screen.
				progressDialog.show();
		String url = AppConfig.getServerUrl() + "/offer_list";

		// Request parameters carry the encrypted payload
		Map<String, String> params = new HashMap<>();
		params.put("KEY_DATA", requestData);

		ApiClient.getInstance(this).postRequest(
				url,
				params,
				response -> {
					progressDialog.dismiss();
					showOffers(response);
				},
				error -> {
					progressDialog.dismiss();
					Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
				}
		);
		
	
	}
	
    /**
     * Parses the response as a JSON array of offers and shows them. Responses of five characters
     * or fewer are skipped without any message. Each element must carry country, operator, p_desc,
     * amount and p_disc; getString throws on a missing key, and the catch below then skips
     * everything after that point, including setting the adapter.
     */
    private void showOffers(String response){


if (response.length() > 5) {

    try {
        JSONArray array = new JSONArray(response);
        int count = array.length();

        // The five arrays are sized to the response and replaced on every call, so they only ever
        // hold the latest response.
        countries = new String[count];
        operators = new String[count];
        descriptions = new String[count];
        amounts = new String[count];
        discounts = new String[count];

  for (int i = 0; i < count; i++) {
                    JSONObject obj = array.getJSONObject(i);
										
                    countries[i] = obj.getString("country");
                    operators[i] = obj.getString("operator");
                    descriptions[i] = obj.getString("p_desc");
                    amounts[i] = obj.getString("amount");
                    discounts[i] = obj.getString("p_disc");
					
										
				
										
									OfferItem offer = new OfferItem(
											countries[i],
											operators[i],
											descriptions[i],
											amounts[i],
											discounts[i]
													);
									// offerList is appended to and never cleared here, so it
									// relies on onCreate having created it, and a second call
									// would add to the earlier items.
									offerList.add(offer);
									}
									// A new adapter is built over the whole list each time rather
									// than updating the existing one.
									offerAdapter = new OfferListAdapter(offers_List_Activity.this,offerList);
									
									recyclerView.setAdapter(offerAdapter);
									offerAdapter.notifyDataSetChanged();
        
        } catch (Exception e) { }


}
   
}
	
	private AesCrypto cryptoHelper;
	
    private Toolbar toolbar;
	private ProgressDialog progressDialog;
	private DeviceHelper deviceHelper;
	private ServiceDatabaseHelper dbHelper;
	
	private int userId;
	private String brand,balance,userName;
	private int lockStatus;
	private int userLevel;
	private String requestData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offers_view);
		
		dbHelper = new ServiceDatabaseHelper(this);
		deviceHelper = new DeviceHelper(getApplicationContext());
		cryptoHelper = new AesCrypto(getApplicationContext());
		SharedPreferences sharedPreferences=this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		userId = sharedPreferences.getInt("KEY_id", 0);
		userName = sharedPreferences.getString("KEY_userName", null);
		userLevel = sharedPreferences.getInt("KEY_type",0);
		brand = sharedPreferences.getString("KEY_brand",null);
		balance = sharedPreferences.getString("KEY_balance",null);
		lockStatus= sharedPreferences.getInt("KEY_lock", 0);


		TabHost host = (TabHost) findViewById(R.id.tabHost);
		host.setup();
		
		//Tab 1
		TabHost.TabSpec spec = host.newTabSpec("View Offers");
		spec.setContent(R.id.tab1);
		spec.setIndicator("View Offers");
		host.addTab(spec);

		//Tab 2
		TabHost.TabSpec spec3 = host.newTabSpec("Reports");
		spec3.setContent(R.id.tab2);
		spec3.setIndicator("Reports");
		host.addTab(spec3);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(brand);
		this.setSupportActionBar(toolbar);
        ImageView view = (ImageView) toolbar.findViewById(R.id.image_view_secure);
		// A lock flag of exactly 1 shows the secure icon; any other value, including the default
		// 0, shows the unsecured one.
		if(lockStatus==1){ view.setImageResource(R.drawable.secure);}else{view.setImageResource(R.drawable.no_security);}
		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    Intent i = new Intent(offers_List_Activity.this,ActivitySecond.class);
					// NEW_TASK together with CLEAR_TASK discards the current back stack, so home
					// starts ActivitySecond in a fresh task instead of stacking on top of this
					// screen.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}
			});
			
		// Created before requestOffers runs below, because requestOffers shows this dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);
		
		
		new HistoryMenu(this, AppConfig.getToken());
			new ServiceListView(this, AppConfig.getToken());
		if (DeviceHelper.isNetworkAvailable()){
			requestOffers();			
		} else  {Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();}
		
		
		// offerList and recyclerView are read only by showOffers once a response arrives; the grid
		// shows two offers per row.
		offerList = new ArrayList<>();
		gridLayoutManager = new GridLayoutManager(this, 2);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view_offers);
		recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);// set LayoutManager to RecyclerView
	}
	
}
