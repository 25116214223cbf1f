/*
 * Shows a three-column grid of card operators for the service and country passed in by the intent,
 * and opens req_card_stage3_Activity for the tapped operator. onCreate reads the stored session
 * values and the intent extras, builds two tabs and the toolbar, then calls requestOperators only
 * when a network is available. requestOperators encrypts the query, posts it to /getCardOpt and
 * hands the reply to parseOperatorList. parseOperatorList fills operatorCodes, operatorNames and
 * the adapter list in the same order. The tap listener relies on that shared order: a grid
 * position picks the code and name at the same index.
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
import app.recharge.AppConfig;
import app.recharge.ApiClient;
import app.recharge.CardOperatorItem2;
import app.recharge.HistoryMenu;
import app.recharge.OperatorAdapter2;
import app.recharge.ServiceDatabaseHelper;

public class req_card_stage2_Activity extends AppCompatActivity {
    private ServiceDatabaseHelper dbHelper;
    private final String defaultText1 = "";
    private final String defaultText2 = "";
    private int userId,serviceId,userType,lockStatus;
    private String brandName = "",userName = "",serviceName="",countryName="",countryId="",requestData = "";
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private OperatorAdapter2 operatorAdapter;
    private ProgressDialog progressDialog;
    /**
     * Adapter rows, appended in the same order as operatorCodes and operatorNames, so one index
     * names the same operator in all three.
     */
    private ArrayList operatorItems;
    private Toolbar toolbar;
    private DeviceHelper deviceHelper;
    private AesCrypto aesCrypto;
    /**
     * Null until a reply with success 1 is parsed; then both arrays have one slot per entry of
     * opList.
     */
    private String[] operatorNames;
    private String[] operatorCodes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_card_stage_2);

        dbHelper = new ServiceDatabaseHelper(this);
        operatorItems = new ArrayList<>();
        deviceHelper = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());

        SharedPreferences sp;
        // Session values saved under "MyPref"; an absent key gives 0 for the ints and null for
        // brandName and userName.
        sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = sp.getInt("KEY_id", 0);
        userName = sp.getString("KEY_userName", null);
        userType = sp.getInt("KEY_type", 0);
        brandName = sp.getString("KEY_brand", null);
        lockStatus = sp.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        // Selection from the previous screen; serviceId falls back to 0 and the string extras to
        // null when missing.
        serviceId = intent.getIntExtra("KEY_serviceId",0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        countryId = intent.getStringExtra("KEY_countryId");
        countryName = intent.getStringExtra("KEY_countryName");

        TabHost host = findViewById(R.id.tabHost);
        // setup() must run before addTab on a TabHost obtained with findViewById.
        host.setup();
        // The first tab is tagged and labelled with the service name and shows tab1; the second,
        // "Reports", shows tab2.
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
                Intent intentMain = new Intent(req_card_stage2_Activity.this,
                        ActivitySecond.class);
                // CLEAR_TASK with NEW_TASK clears the task ActivitySecond starts in before
                // launching it, so it becomes the root and Back does not return to this screen.
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentMain);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the dialog stays up until one of the request callbacks dismisses it.
        progressDialog.setCancelable(false);

        new HistoryMenu(this,AppConfig.getToken());
        new ServiceListView(this,AppConfig.getToken());

        // Three operators per row.
        gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView = findViewById(R.id.recycler_view_card_operator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        
        // Checked once at creation; without a connection a toast appears, the grid stays empty and
        // nothing retries the request.
        boolean isConnected = DeviceHelper.isNetworkAvailable();
        if (isConnected){
            requestOperators();
        }else {
            Toast.makeText(getApplicationContext(),"No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        //-------------------------- Recycler view tap listener code start- -----------------------------------------
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the arrays filled by parseOperatorList, which line up with the
                // adapter rows; countryName is forwarded but countryId is not.
                Intent intent = new Intent(req_card_stage2_Activity.this, req_card_stage3_Activity.class);
                intent.putExtra("KEY_serviceId", serviceId);
                intent.putExtra("KEY_serviceName", serviceName);
                intent.putExtra("KEY_opId", operatorCodes[position]);
                intent.putExtra("KEY_opName", operatorNames[position]);
                intent.putExtra("KEY_countryName", countryName);
                startActivity(intent);

            };
        }));
        //  -----------------------------recycler view tap listener end-------------------------------------------------------

    }
    /**
     * Decrypts the server reply and, when success is 1, fills the parallel code and name arrays
     * plus the adapter list from "opList". Any decrypt, JSON or missing-key error shows the server
     * response error and leaves the screen as it was.
     */
    private void parseOperatorList(String response) {
           try {
             String decResponse = AesCrypto.decrypt(response);
                JSONObject jsonObject = new JSONObject(decResponse);
                int success = jsonObject.getInt("success");
                if (success == 1) {
                    JSONArray dataArray = jsonObject.getJSONArray("opList");
                    // Both arrays are sized from the reply before filling, so an empty opList
                    // gives zero-length arrays and an empty grid while the label below is still
                    // set.
                    operatorCodes = new String[dataArray.length()];
                    operatorNames = new String[dataArray.length()];
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        operatorCodes[i] = obj.getString("comCode");
                        operatorNames[i] = obj.getString("oname");
                        // The image key is the lowercased name with spaces removed, e.g. "Star
                        // Card" becomes "starcard".
                        DeviceHelper.saveImage(operatorNames[i].toLowerCase().replaceAll(" ",""));
                        operatorItems.add(new CardOperatorItem2(operatorCodes[i], operatorNames[i]));
                    }
                    operatorAdapter = new OperatorAdapter2(this, operatorItems);
                    recyclerView.setAdapter(operatorAdapter);
                    operatorAdapter.notifyDataSetChanged();
                    TextView tvCountry = findViewById(R.id.tv_operator);
                    // A blank or null country gives just "Choose Operator:"; "Nepal" gives "Nepal
                    // > Choose Operator:".
                    if (AppConfig.isNotBlank(countryName)){
                        tvCountry.setText(countryName+" > Choose Operator:");
                    }else {
                        tvCountry.setText("Choose Operator:");
                    }

                } else {
                    // getString throws when "error" is absent, which lands in the catch below and
                    // shows the generic toast instead.
                    String message = jsonObject.getString("error");
                    AppConfig.handleHttpError(success, message);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
            }

    }
    private void requestOperators() {
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns a null user name into the text "null" rather than failing.
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        params.put("KEY_COUNTRY", countryId);
       try {
            // The map's toString form, such as {KEY_SERVICE=5, KEY_COUNTRY=12, KEY_USERNAME=u1} in
            // whatever order HashMap iterates, is what gets encrypted. An encryption failure
            // returns before the dialog shows, so no request is sent and no message appears.
            requestData = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            return;
        }
        progressDialog.show();
        String url = AppConfig.getServerUrl() + "/getCardOpt";
        Map<String, String> body = new HashMap<>();
        // Only the encrypted text travels, under the single field KEY_DATA.
        body.put("KEY_DATA",requestData);
        ApiClient.getInstance(this).postRequest(url, body, response -> {
            // Both callbacks dismiss the dialog first, since the user cannot cancel it.
            progressDialog.dismiss();
           parseOperatorList(response);
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
        });

    }

}
