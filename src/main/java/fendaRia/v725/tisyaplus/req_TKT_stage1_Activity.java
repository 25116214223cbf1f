/*
 * Loads the ticket providers for the chosen service from "/ticketProviders" and shows them as
 * tiles in a three-column grid; tapping a tile opens req_TKT_final_Activity with that provider's
 * details. onCreate reads preferences and intent extras, builds the tabs, toolbar and grid, and
 * requests providers only when DeviceHelper reports a network. The reply fills three parallel
 * arrays (code, operator name, required fields) in the same order as the grid items, and the tap
 * listener reads them by adapter position. The request sends a parameter map encrypted and posted
 * as KEY_DATA; the reply is decrypted and checked for a success value of 1.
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
import app.recharge.ServiceDatabaseHelper;
import app.recharge.TicketProviderAdapter;
import app.recharge.TicketProviderItem;

/*
 * This Class is ticket operator choose Activity
 */
public class req_TKT_stage1_Activity extends AppCompatActivity {

    private ProgressDialog      progressDialog;
    private int                 serviceId;
    private int                 userId;
    private int                 userLevel;
    private String              serviceName = "";
    private String              encryptedData = "";
    private TicketProviderAdapter adapter;
    private RecyclerView        recycler;
    /**
     * providerId, providerName and requiredFields are parallel arrays and stay null until a
     * successful response; index i in each describes the tile at grid position i.
     */
    private String[]            providerId;
    private String[]            providerName;
    private String[]            requiredFields;
    private GridLayoutManager   gridLayoutManager;
    /**
     * A raw list of TicketProviderItem objects that is handed to each new adapter.
     */
    private ArrayList           providerItems;
    private String              brandName = "";
    private int                 lockStatus;
    private String              userName = "";
    private Toolbar             toolbar;
    private DeviceHelper       deviceHelper;
    private AesCrypto           cryptor;
    private ServiceDatabaseHelper dbHelper;

    /*
     * On Create Method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_bill_stage_2);
        dbHelper = new ServiceDatabaseHelper(this);
        providerItems = new ArrayList();
        deviceHelper = new DeviceHelper(getApplicationContext());
        cryptor = new AesCrypto(getApplicationContext());

        final SharedPreferences sp = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The user id from "KEY_id", 0 when absent, is sent as KEY_USERID.
        userId = sp.getInt("KEY_id", 0);
        userName = sp.getString("KEY_userName", null);
        userLevel = sp.getInt("KEY_type", 0);
        brandName = sp.getString("KEY_brand", null);
        lockStatus = sp.getInt("KEY_lock", 0);
        final Intent intent = getIntent();
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");

        /*
         * Define TabHost
         */
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();

        // Tab 1
        TabHost.TabSpec spec = tabHost.newTabSpec(serviceName);
        spec.setContent(R.id.tab1);
        spec.setIndicator(serviceName);
        tabHost.addTab(spec);

        // Tab 2
        spec = tabHost.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabHost.addTab(spec);
        /*
         * tool-bar
         */
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);
        ImageView imageView = (ImageView) toolbar.findViewById(R.id.image_view_secure);
        if (lockStatus == 1) {
            imageView.setImageResource(R.drawable.secure);
        }else{imageView.setImageResource(R.drawable.no_security);}
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(req_TKT_stage1_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        /*
         * progress bar
         */
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        new HistoryMenu(this, AppConfig.getToken());
        new ServiceListView(this, AppConfig.getToken());

        // With three columns, seven providers fill rows of 3, 3 and 1.
        gridLayoutManager = new GridLayoutManager(this, 3); // 3 columns
        recycler = (RecyclerView) findViewById(R.id.recycler_view_provider);
        // setHasFixedSize tells RecyclerView that changes to the items do not change its own size.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(gridLayoutManager);

        // Without a network the arrays stay null and the grid stays empty.
        if (DeviceHelper.isNetworkAvailable()) {
            requestProviders();
        }else{Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();}
       // The position passed in is used directly as the index into the parallel arrays, so it
       // matches only while the items are in the order they were parsed.
       recycler.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(req_TKT_stage1_Activity.this, req_TKT_final_Activity.class);
                intent.putExtra("KEY_serviceId", serviceId);
                intent.putExtra("KEY_serviceName", serviceName);
                intent.putExtra("KEY_providerId", providerId[position]);
                intent.putExtra("KEY_providerName", providerName[position]);
                // The raw req_fields string is passed on as is for the next screen to interpret.
                intent.putExtra("KEY_reqFields", requiredFields[position]);
                startActivity(intent);
            }
        }));
    }

    /*
     * Handle the server response listing the ticket providers
     */
    private void handleProvidersResponse(String jsonString) {
        try {
            // Decryption and parsing share one try, so any failure, including a missing key in a
            // provider object, ends in the same toast.
            String decryptedResponse = AesCrypto.decrypt(jsonString);
            JSONObject jsonObject    = new JSONObject(decryptedResponse);
            int success = jsonObject.getInt("success");
            if (success == 1) {
                /*
                 * PARSE ticketProviders objects
                 */
                JSONArray jsonArray = jsonObject.getJSONArray("ticketProviders");
                // All three arrays are sized to the JSON array's length. An empty array gives a
                // grid with no tiles but still sets the "Choose Provider:" label.
                providerId = new String[jsonArray.length()];
                providerName = new String[jsonArray.length()];
                requiredFields = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    // jsonObject is reused for each element; the top-level object is not read
                    // again on this branch.
                    jsonObject = jsonArray.getJSONObject(i);
                    providerId[i] = jsonObject.getString("comCode");
                    providerName[i] = jsonObject.getString("operator");
                    requiredFields[i] = jsonObject.getString("req_fields");
                    // The operator name is lowercased and its space characters removed before
                    // saving, so "Green Line" becomes "greenline"; other whitespace is kept.
                    DeviceHelper.saveImage(providerName[i].toLowerCase().replaceAll(" ",""));
                    // providerItems is never cleared, so a second successful response would append
                    // duplicate tiles while the arrays are replaced. Grid positions would then
                    // exceed the array bounds.
                    providerItems.add(new TicketProviderItem(providerId[i], providerName[i]));
                }
                /*
                 * bind DATA to RECYCLER
                 */
                adapter = new TicketProviderAdapter(this, providerItems);
                recycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The label is set only after a successful reply; otherwise it keeps the layout's
                // text.
                TextView textView = (TextView) findViewById(R.id.tv_provider);
                textView.setText("Choose Provider:");
            }else{AppConfig.handleHttpError(success, jsonObject.getString("error"));}
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Get ALL Ticketing Providers
     */
    private void requestProviders() {
        // The user id and user name are both sent.
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERID", String.valueOf(userId));
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        try{
            // If encryption throws, the method returns before the dialog is shown, so no request
            // is made and no message is shown.
            encryptedData = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            return;
        }

        progressDialog.show();
         String url = AppConfig.getServerUrl()+"/ticketProviders";
        Map<String, String> body = new HashMap<>();
        body.put("KEY_DATA", encryptedData);

        // The dialog is dismissed before the response is parsed, so a parse failure still leaves
        // the screen usable.
        ApiClient.getInstance(this).postRequest(url, body, response -> {
            progressDialog.dismiss();
            handleProvidersResponse(response);
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(req_TKT_stage1_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

} /* End of Class */
