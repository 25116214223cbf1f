/*
 * Lists the countries for the chosen service in a three-column grid and opens
 * req_recharge_stage2_Activity for the tapped country. onCreate loads the stored session values
 * and the service from the intent, sets up the tabs and toolbar, and calls requestCountries when
 * the network is available. requestCountries posts the encrypted user name and level to
 * /intCountryList and hands the reply to parseCountryList. parseCountryList fills countryIds,
 * countryNames and countryItems with matching indexes. The tap listener reads the id and name at
 * the tapped position and passes them on with the service.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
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
import app.recharge.CountryAdapter2;
import app.recharge.CountryItem;
import app.recharge.HistoryMenu;
import app.recharge.ServiceDatabaseHelper;

public class req_recharge_stage1_Activity extends AppCompatActivity{
    private ServiceDatabaseHelper dbHelper;
    private final String defaultText1 = "";
    private final String defaultText2 = "";
    private int userId,serviceId,userType,lockStatus;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private CountryAdapter2 countryAdapter;
    private ProgressDialog progressDialog;
    /**
     * Adapter rows, built in the same order as countryIds and countryNames so a grid position
     * matches both arrays.
     */
    private ArrayList countryItems;
    private Toolbar toolbar;
    private String brandName,userName,serviceName,requestData;
    private DeviceHelper deviceHelper;
    private AesCrypto aesCrypto;
    /**
     * Parallel arrays; null until a success reply is parsed, then one slot per entry of "country".
     */
    private String countryIds[],countryNames[];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_recharge_stage_1);


        dbHelper = new ServiceDatabaseHelper(this);
        deviceHelper = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());
        countryItems = new ArrayList<>();
        SharedPreferences sp;
        sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        // An absent key gives 0 for the ints and null for the strings; userName and userType go
        // into the country request.
        userId = sp.getInt("KEY_id", 0);
        userName = sp.getString("KEY_userName", null);
        userType = sp.getInt("KEY_type", 0);
        brandName = sp.getString("KEY_brand", null);
        lockStatus = sp.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        // serviceId defaults to 0 when the extra is missing; serviceName becomes the first tab's
        // tag and label.
        serviceId = intent.getIntExtra("KEY_serviceId",0);
        serviceName = intent.getStringExtra("KEY_serviceName");

        TabHost host = findViewById(R.id.tabHost);
        // setup() is required before addTab on a TabHost obtained with findViewById.
        host.setup();
        TabHost.TabSpec spec = host.newTabSpec(serviceName);
        spec.setContent(R.id.tab1);
        spec.setIndicator(serviceName);
        host.addTab(spec);

        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);
        ImageView imgSecure = toolbar.findViewById(R.id.image_view_secure);
        // A lock flag of 1 shows the secure icon; 0 or any other value shows the unsecured one.
        if (lockStatus == 1){
            imgSecure.setImageResource(R.drawable.secure);
        }else {
            imgSecure.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intentMain = new Intent(req_recharge_stage1_Activity.this,
                        ActivitySecond.class);
                // CLEAR_TASK with NEW_TASK clears the task ActivitySecond starts in, so it becomes
                // the root and Back does not come back here.
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentMain);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable; only the request callbacks close it.
        progressDialog.setCancelable(false);

        new HistoryMenu(this,AppConfig.getToken());
        new ServiceListView(this,AppConfig.getToken());

        gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView = findViewById(R.id.recycler_view_country);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        // A single attempt, made at creation; offline, a toast appears and the grid stays empty.
        if (DeviceHelper.isNetworkAvailable()){
            requestCountries();
        }else {
            Toast.makeText(getApplicationContext(),"No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        //-------------------------- Recycler view tap listener code start- -----------------------------------------
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position reads both arrays, which line up with the adapter rows; the
                // service id and name travel on unchanged.
                String countryCode = countryIds[position];
                String countryName = countryNames[position];

                Intent intent = new Intent(req_recharge_stage1_Activity.this, req_recharge_stage2_Activity.class);
                intent.putExtra("KEY_serviceId", serviceId);
                intent.putExtra("KEY_serviceName", serviceName);
                intent.putExtra("KEY_countryId", countryCode);
                intent.putExtra("KEY_countryName", countryName);
                startActivity(intent);

            };
        }));
        //  -----------------------------recycler view tap listener end-------------------------------------------------------

    }
    /**
     * When success is 1, the "country" array fills the id and name arrays and the adapter list in
     * step. Any exception, including a failed decrypt, shows "Server Response Error..".
     */
    private void parseCountryList(String response) {
           try {
               String decResponse = AesCrypto.decrypt(response);
                JSONObject jsonObject = new JSONObject(decResponse);
                int success = jsonObject.getInt("success");
                if (success == 1) {
                    JSONArray dataArray = jsonObject.getJSONArray("country");
                    // Sized from the reply, so an empty "country" array yields empty arrays and an
                    // empty grid.
                    countryIds = new String[dataArray.length()];
                    countryNames = new String[dataArray.length()];

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        countryIds[i] = obj.getString("id");
                        countryNames[i] = obj.getString("name");
                        // The image key is the lowercased name with spaces removed, e.g. "New
                        // Zealand" becomes "newzealand".
                        DeviceHelper.saveImage(countryNames[i].toLowerCase().replaceAll(" ",""));
                        countryItems.add(new CountryItem(countryIds[i], countryNames[i]));
                    }
                    countryAdapter = new CountryAdapter2(this, countryItems);
                    recyclerView.setAdapter(countryAdapter);
                    countryAdapter.notifyDataSetChanged();
                } else {
                    // A missing "error" key makes getString throw, so the catch shows "Server
                    // Response Error.." instead of the server message.
                    String message = jsonObject.getString("error");
                    AppConfig.handleHttpError(success, message);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
            }

    }
    private void requestCountries() {
        Map<String, String> params = new HashMap<>();
        // With no stored user name String.valueOf sends the text "null"; a userType of 0 is sent
        // as "0".
        params.put("KEY_USERNAME", String.valueOf(userName));
        params.put("KEY_USERLEVEL", String.valueOf(userType));
       try {
            // Encrypts the map's toString form, e.g. {KEY_USERLEVEL=2, KEY_USERNAME=u1} in HashMap
            // order. A failure returns before the dialog opens, so no request is made and no
            // message is shown.
            requestData = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            return;
        }
        progressDialog.show();
        String url = AppConfig.getServerUrl() + "/intCountryList";
        Map<String, String> par = new HashMap<>();
        // The server receives only KEY_DATA, holding the encrypted query.
        par.put("KEY_DATA",requestData);
        ApiClient.getInstance(this).postRequest(url, par, response -> {
            // Both callbacks dismiss the dialog first because the user cannot cancel it.
            progressDialog.dismiss();
           parseCountryList(response);
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
        });

    }

}
