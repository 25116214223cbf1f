/*
 * Lists the user's complaints in a RecyclerView and opens the form for a new one. onCreate sets up
 * the toolbar, two tabs and an adapter over the shared items list, then posts a task that checks
 * the network and calls loadComplains. loadComplains sends the user name, level and an OFFSET of
 * pageSize in an encrypted POST to /complainList. It then appends one ComplaintEntry per returned
 * row to items before notifying the adapter. The page counter and the clearOnLoad flag decide
 * whether a trailing entry is removed first and whether the list is emptied before appending.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.ComplaintAdapter;
import app.recharge.ComplaintEntry;
import app.recharge.HistoryMenu;

public class ComplainActivity extends AppCompatActivity {

	private String brand, userName, encryptedData;
	int lock;
 	/**
 	 * The adapter is built over this same list, so adding or removing here changes what it shows
 	 * once it is notified.
 	 */
 	ArrayList items;
	private String[] ids, titles, messages, showDates, senders;
	private int[] statuses;

	private int userLevel; 
	
	private DeviceHelper deviceHelper;
	private ProgressDialog progressDialog;
	private AesCrypto cipher;
	
	/**
	 * Sent as OFFSET on every request, so the server receives 20.
	 */
	private final int pageSize = 20;
	/**
	 * Set to 1 in onCreate; the branches in loadComplains that test page > 1 run only when it is
	 * larger.
	 */
	int page = 0;

	/**
	 * When true, loadComplains empties items before appending the new rows.
	 */
	private final Boolean clearOnLoad = false;

	RecyclerView recyclerView;
	ComplaintAdapter adapter;
	Toolbar toolbar;

	FloatingActionButton addButton;	

	private final String emptyValue1 = "", emptyValue2 = "";	

	protected Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_list);	
		handler = new Handler();
		items = new ArrayList<>();
	    page = 1;	
		
		deviceHelper = new DeviceHelper(getApplicationContext());
		cipher = new AesCrypto(getApplicationContext());

		// ...Progress Bar...
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);

		// ...tabbed activity...
		TabHost myTabHost = findViewById(R.id.tabHost);
		myTabHost.setup();
		TabHost.TabSpec tab1 = myTabHost.newTabSpec("Complain");
		tab1.setContent(R.id.tab1);
		tab1.setIndicator("Complain");
		myTabHost.addTab(tab1);
		TabHost.TabSpec tab2 = myTabHost.newTabSpec("Reports");
		tab2.setContent(R.id.tab2);
		tab2.setIndicator("Reports");
		myTabHost.addTab(tab2);
		
		SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);		
		userName = sharedPreferences.getString("KEY_userName", null);
		userLevel = sharedPreferences.getInt("KEY_type", 0);		
		brand = sharedPreferences.getString("KEY_brand", null);
		lock = sharedPreferences.getInt("KEY_lock", 0);

		toolbar = findViewById(R.id.tool_bar);
		toolbar.setTitle(brand);
		setSupportActionBar(toolbar);

		ImageView lockStatus = toolbar.findViewById(R.id.image_view_secure);
		if (lock == 1)
			lockStatus.setImageResource(R.drawable.secure);
		else
			lockStatus.setImageResource(R.drawable.no_security);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ComplainActivity.this, ActivitySecond.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);				
			}
		});

		new HistoryMenu(this, AppConfig.getToken());
		
		recyclerView = findViewById(R.id.recycler_view_complain);
		recyclerView.setHasFixedSize(true);
		
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ComplaintAdapter(ComplainActivity.this, items, recyclerView);		
		recyclerView.setAdapter(adapter);		
		// Posted to the view's queue so the network check and first request run after onCreate has
		// returned; without a connection only a toast is shown and the list stays empty.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				boolean connected;
				connected = deviceHelper.isNetworkAvailable();
				if (connected) {
					loadComplains();
				} else {
					Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		addButton = findViewById(R.id.btn_add_complain);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComplainActivity.this, ComplainNewActivity.class);
				startActivity(intent);
				// The list is finished here; after a successful submit, ComplainNewActivity starts
				// a fresh ComplainActivity, so the list is rebuilt with the new entry.
				finish();
			}
		});
	}			
	
   private void loadComplains() {
		
		// offset carries the page size, not a position in the list.
		String offset = String.valueOf(pageSize);
		// As in the other requests, the map's {KEY=value, ...} text is encrypted and sent as
		// KEY_DATA; an encryption failure returns silently without showing the dialog.
		Map<String, String> params = new HashMap<>();
		params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
		params.put("KEY_USERLEVEL", String.valueOf(userLevel));		
		params.put("OFFSET", offset);
		try {
			encryptedData = AesCrypto.encrypt(params.toString());
		} catch (Exception e) {
			return;
		}
		
		progressDialog.show();
		String url = AppConfig.getServerUrl() + "/complainList";
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("KEY_DATA", encryptedData);
		
		ApiClient.getInstance(this).postRequest(url, postParams, response -> {
			progressDialog.dismiss();
			try {
				String decryptedData = AesCrypto.decrypt(response);
				JSONObject jObj = new JSONObject(decryptedData);
				int success = jObj.getInt("success");
				if (success == 1) {
					// data is 1 when a complain array follows and 0 when there are no rows to add;
					// any other value changes nothing.
					int data = jObj.getInt("data");
					if (data == 1) {
						JSONArray arr = jObj.getJSONArray("complain");
						ids = new String[arr.length()];
						titles = new String[arr.length()];
						messages = new String[arr.length()];
						showDates = new String[arr.length()];
						senders = new String[arr.length()];
						statuses = new int[arr.length()];

						// For a later page, the last entry in items is removed before the new rows
						// are appended.
						if (page > 1) {
							items.remove(items.size() - 1);
							adapter.notifyItemRemoved(items.size());
						}
						if (clearOnLoad) {
							items.clear();
						}

						for (int i = 0; i < arr.length(); i++) {
							JSONObject objcomp = arr.getJSONObject(i);
							ids[i] = objcomp.getString("id");
							titles[i] = objcomp.getString("title");
							messages[i] = objcomp.getString("message");
							showDates[i] = objcomp.getString("showDate");
							senders[i] = objcomp.getString("sender");
							statuses[i] = objcomp.getInt("status");
							items.add(new ComplaintEntry(ids[i], titles[i], messages[i], showDates[i], 
									senders[i], statuses[i]));
							if (page > 1) {
								adapter.notifyItemInserted(items.size());
							}
						}
						// Refreshes the whole list, which also covers the per-item insert notices
						// sent for later pages.
						adapter.notifyDataSetChanged();
						if (page > 1) {
							// resetLoading is called on the adapter only after later pages.
							adapter.resetLoading();
						}
					} else if (data == 0) {
						// With no rows returned, the last entry is dropped if there is one; on an
						// empty list only the removal notice at index 0 is sent.
						if (items.size() > 0) {
							items.remove(items.size() - 1);
						}
						adapter.notifyItemRemoved(items.size());
					}
				} else {
					AppConfig.handleHttpError(success, jObj.getString("error"));
				}
			} catch (Exception e) {
			}
		}, error -> {
			progressDialog.dismiss();
			Toast.makeText(ComplainActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
		});
	}	
}
