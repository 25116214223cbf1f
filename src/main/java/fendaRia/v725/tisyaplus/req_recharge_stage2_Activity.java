/*
 * Shows the operators for the chosen service and country and opens req_recharge_stage3_Activity
 * for the tapped one. onCreate takes the session values from "MyPref" and the service and country
 * from the intent, builds the tabs and toolbar, then calls requestOperators if a network is
 * available. requestOperators posts the encrypted user, level and country to /intOptList.
 * parseOperatorList fills three parallel arrays of code, name and pid plus the adapter list, all
 * in reply order. A tap forwards the entry at that index together with the service and country
 * this screen received.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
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
import app.recharge.OperatorAdapter3;
import app.recharge.OperatorItem;
import app.recharge.ServiceDatabaseHelper;

public class req_recharge_stage2_Activity extends AppCompatActivity {
    private ServiceDatabaseHelper dbHelper;
    private final String defaultText1 = "";
    private final String defaultText2 = "";
    private int userId,serviceId,userType,lockStatus;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private OperatorAdapter3 operatorAdapter;
    private ProgressDialog progressDialog;
    /**
     * Adapter rows, appended in the same order as the three operator arrays.
     */
    private ArrayList operatorItems;
    private Toolbar toolbar;
    private DeviceHelper deviceHelper;
    private String brandName,userName,serviceName,countryName,countryId;
    private AesCrypto aesCrypto;
    private String  requestData;
    /**
     * Parallel arrays indexed like the grid; null until a reply with success 1 is parsed.
     */
    private String operatorCodes[],operatorNames[],operatorPids[];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_recharge_stage_2);


        dbHelper = new ServiceDatabaseHelper(this);

        deviceHelper = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());
        operatorItems = new ArrayList<>();

        SharedPreferences sp;
        sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        // An absent key gives 0 for the ints and null for the strings; userName and userType go
        // into the operator request.
        userId = sp.getInt("KEY_id", 0);
        userName = sp.getString("KEY_userName", null);
        userType = sp.getInt("KEY_type", 0);
        brandName = sp.getString("KEY_brand", null);
        lockStatus = sp.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        serviceId = intent.getIntExtra("KEY_serviceId",0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        // Country chosen on the previous screen; if these extras are missing both are null, which
        // puts KEY_COUNTRY=null into the request text and leads to the plain "Choose Operator:"
        // label.
        countryId = intent.getStringExtra("KEY_countryId");
        countryName = intent.getStringExtra("KEY_countryName");

        TabHost host = findViewById(R.id.tabHost);
        // setup() must run before addTab on a TabHost obtained with findViewById.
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
                Intent intentMain = new Intent(req_recharge_stage2_Activity.this,
                        ActivitySecond.class);
                // CLEAR_TASK with NEW_TASK clears the task ActivitySecond starts in, making it the
                // root so Back does not return here.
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
        recyclerView = findViewById(R.id.recycler_view_operator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        
        // Checked once at creation; offline, a long toast appears and the grid stays empty.
        if (DeviceHelper.isNetworkAvailable()){
            requestOperators();
        }else {
            Toast.makeText(getApplicationContext(),"No Internet Connection.", Toast.LENGTH_LONG).show();
        }
        //-------------------------- Recycler view tap listener code start- -----------------------------------------
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                 // The index reads the three parallel arrays, which line up with the adapter rows.
                 // If the country name was blank at parse time, countryName now holds serviceName,
                 // so that is what KEY_countryName carries.
                 String opCode = operatorCodes[position];
                 String opName = operatorNames[position];
                 String opPid = operatorPids[position];
                Intent intent = new Intent(req_recharge_stage2_Activity.this, req_recharge_stage3_Activity.class);
                intent.putExtra("KEY_serviceId", serviceId);
                intent.putExtra("KEY_serviceName", serviceName);
                intent.putExtra("KEY_countryId", countryId);
                intent.putExtra("KEY_countryName", countryName);
                intent.putExtra("KEY_operatorCode", opCode);
                intent.putExtra("KEY_operatorName", opName);
                intent.putExtra("KEY_pId", opPid);
                startActivity(intent);

            };
        }));
        //  -----------------------------recycler view tap listener end-------------------------------------------------------

    }
    /**
     * Reads the "oparator" array, spelled exactly as the server's key, into the code, name and pid
     * arrays and the adapter list. Any exception leaves the previous state untouched and shows
     * "Server Response Error..".
     */
    private void parseOperatorList(String response) {
           try {

               String decResponse = AesCrypto.decrypt(response);
                JSONObject jsonObject = new JSONObject(decResponse);
                int success = jsonObject.getInt("success");
                if (success == 1) {
                    JSONArray dataArray = jsonObject.getJSONArray("oparator");
                    // All three arrays are sized from the reply, so an empty array gives
                    // zero-length arrays and an empty grid while the label is still set.
                    operatorCodes = new String[dataArray.length()];
                    operatorNames = new String[dataArray.length()];
                    operatorPids = new String[dataArray.length()];
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        // Each entry needs "oid", "name" and "pid"; a missing key throws and ends
                        // in the catch below.
                        operatorCodes[i] = obj.getString("oid");
                        operatorNames[i] = obj.getString("name");
                        operatorPids[i] = obj.getString("pid");
                        // The image key is the lowercased name with spaces removed, e.g. "Sky Tel"
                        // becomes "skytel".
                        DeviceHelper.saveImage(operatorNames[i].toLowerCase().replaceAll(" ",""));
                        operatorItems.add(new OperatorItem(operatorCodes[i], operatorNames[i]));
                    }
                    operatorAdapter = new OperatorAdapter3(this, operatorItems);
                    recyclerView.setAdapter(operatorAdapter);
                    operatorAdapter.notifyDataSetChanged();
                    TextView tvCountry = findViewById(R.id.tv_operator);
                    // A country of "Nepal" gives "Nepal > Choose Operator:".
                    if (AppConfig.isNotBlank(countryName)){
                        tvCountry.setText(countryName+" > Choose Operator:");
                    }else {
                        // Replaces a blank country name with the service name for later taps,
                        // while the label shows only "Choose Operator:".
                        countryName = serviceName;
                        tvCountry.setText("Choose Operator:");
                    }

                } else {
                    // A missing "error" key makes getString throw, so the catch shows "Server
                    // Response Error.." instead.
                    String message = jsonObject.getString("error");
                    AppConfig.handleHttpError(success, message);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
            }

    }
    private void requestOperators() {
        Map<String, String> params = new HashMap<>();
        // A null user name is sent as the text "null"; a userType of 0 is sent as "0".
        params.put("KEY_USERNAME", String.valueOf(userName));
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        params.put("KEY_COUNTRY", countryId);
       try {
            // Encrypts the map's toString form, e.g. {KEY_COUNTRY=12, KEY_USERLEVEL=2,
            // KEY_USERNAME=u1} in HashMap order. A failure returns before the dialog opens, so no
            // request is made and no message is shown.
            requestData = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            return;
        }
        progressDialog.show();
        String url = AppConfig.getServerUrl() + "/intOptList";
        Map<String, String> par = new HashMap<>();
        // Only the encrypted query is sent, under KEY_DATA.
        par.put("KEY_DATA",requestData);
        ApiClient.getInstance(this).postRequest(url, par, response -> {
            // Both callbacks dismiss the dialog first because the user cannot cancel it.
            progressDialog.dismiss();
           parseOperatorList(response);
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
        });

    }

}
