/*
 * Lists the bill-pay providers for one service in a three-column grid, and opens the final
 * bill-pay screen for the provider the user taps. onCreate reads the user id, user level, brand
 * and lock flag from preferences, and the service id and name from the launching intent. It builds
 * the tabs and toolbar, then calls loadProviders when a network is available. loadProviders
 * encrypts the request into a single KEY_DATA field and shows a non-cancellable progress dialog.
 * It passes the reply to handleProviders, which fills three parallel arrays and the grid. The tap
 * handler forwards the service and the tapped provider's entries from those arrays.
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
import app.recharge.ServiceDatabaseHelper;
import app.recharge.ApiClient;
import app.recharge.OperatorAdapter;
import app.recharge.BillProviderItem;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

public class req_billPay_stage1_Activity extends AppCompatActivity {


    private ServiceDatabaseHelper dbHelper;

    private int lockState;

    private Toolbar toolbar;
    private ProgressDialog pDialog;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    private OperatorAdapter operatorAdapter;

    /**
     * Starts empty in onCreate and is filled only by handleProviders; position i matches index i
     * of opCodes, opNames and reqFields.
     */
    private ArrayList operatorList;

    private String[]opCodes;
    private String[]opNames;
    private String[]reqFields;
    private DeviceHelper deviceHelper;
    private AesCrypto aesCrypto;

    private String brand = "";
    private String balance = "";
    private String userName = "";
    private String serviceName = "";

    private String encryptedRequest = "";
    private int user_id;
    /**
     * Defaults to 0 when the preference is missing, and is sent as text in the request.
     */
    private int userlevel;

    private int serviceId;

    private final String emptyText = "";
    private final String emptyTextAlt = "";



    // Parses the provider list and fills the grid
    private void handleProviders(String response) {
        try {
            String decrypted = AesCrypto.decrypt(response);
            JSONObject res = new JSONObject(decrypted);
            int success = res.getInt("success");

            if (success == 1) {
                JSONArray jsonArray = res.getJSONArray("billPay");
                // All three arrays take the reply's length, and so they stay aligned with the grid
                // positions.
                opCodes = new String[jsonArray.length()];
                opNames = new String[jsonArray.length()];
                reqFields = new String[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    opCodes[i] = obj.getString("comCode");
                    opNames[i] = obj.getString("operator");
                    reqFields[i] = obj.getString("req_fields");

                    // The name is lowercased and stripped of spaces before the call, so "Power
                    // Grid" becomes "powergrid".
                    DeviceHelper.saveImage(opNames[i].toLowerCase().replaceAll(" ", ""));
                    // Only the code and name go into the grid item; req_fields is kept only in
                    // reqFields and is forwarded on tap.
                    operatorList.add(new BillProviderItem(opCodes[i], opNames[i]));
                }

                // The adapter is created only after a success reply, so the grid has no adapter
                // until then.
                operatorAdapter = new OperatorAdapter(req_billPay_stage1_Activity.this, operatorList);
                recyclerView.setAdapter(operatorAdapter);
                operatorAdapter.notifyDataSetChanged();

                // The label changes only on success, so after a failure it keeps the layout's
                // text.
                TextView tvOp = findViewById(R.id.tv_provider);
                tvOp.setText("Choose Provider:");

            } else {
                AppConfig.handleHttpError(success, res.getString("error"));
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }


    private void loadProviders() {
        Map<String, String> params = new HashMap<>();
        // The map's toString gives HashMap's "{key=value, ...}" text in no fixed key order, and
        // that whole string is encrypted.
        params.put("KEY_USERID", String.valueOf(user_id));
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userlevel));
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        // Encrypt parameters before sending
        try {
            encryptedRequest = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            // On an encryption failure the method returns before the dialog is shown, so no
            // request is sent and nothing is displayed.
            return;
        }

        // Both the response listener and the error listener dismiss this dialog, and it cannot be
        // cancelled by the user.
        pDialog.show();

        String url = AppConfig.getServerUrl() + "/billProviders";

        Map<String, String> body = new HashMap<>();
        body.put("KEY_DATA", encryptedRequest);

        ApiClient.getInstance(this).postRequest(url, body,
                response -> {
                    // The dialog is dismissed before parsing, so it closes even when
                    // handleProviders then fails and shows its error toast.
                    pDialog.dismiss();
                    handleProviders(response);
                },
                error -> {
                    pDialog.dismiss();
                    Toast.makeText(req_billPay_stage1_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_bill_stage_2);
        dbHelper = new ServiceDatabaseHelper(this);

        operatorList = new ArrayList<>();
        deviceHelper = new DeviceHelper(getApplicationContext());
        aesCrypto =new AesCrypto(getApplicationContext());

       //********************** shared preferences code *****************
        SharedPreferences shared = getSharedPreferences("MyPref", MODE_PRIVATE);
		
        user_id = shared.getInt("KEY_id", 0);

        userName = shared.getString("KEY_userName", null);


        userlevel = shared.getInt("KEY_type", 0);

        brand = shared.getString("KEY_brand", null);

        balance = shared.getString("KEY_balance", null);

        lockState = shared.getInt("KEY_lock", 0);

        Intent receivedIntent = getIntent();

        // Defaults to 0 when the launching intent carries no service id; this value is both sent
        // to the server and forwarded on tap.
        serviceId = receivedIntent.getIntExtra("KEY_serviceId",0);

        serviceName = receivedIntent.getStringExtra("KEY_serviceName");

        //************* tabhost start **************
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();

        // The service name from the intent is used as both the tag and the label of the first tab.
        TabHost.TabSpec spec1=tabHost.newTabSpec(serviceName);
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(serviceName);

        tabHost.addTab(spec1);

        TabHost.TabSpec spec2=tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");

        tabHost.addTab(spec2);


        //********************** tabhost end **********************
        toolbar = findViewById(R.id.tool_bar);
        // The title comes from the stored brand preference.
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView secureImg = toolbar.findViewById(R.id.image_view_secure);


        if (lockState == 1) {
            secureImg.setImageResource(R.drawable.secure);
        } else {
            secureImg.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(req_billPay_stage1_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading.....");
        pDialog.setCancelable(false);
        new HistoryMenu(this,AppConfig.getToken());
        new ServiceListView(this,AppConfig.getToken());

        // Three columns, so provider 5 (index 4) sits in row 2, column 2.
        layoutManager = new GridLayoutManager(this, 3);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_provider);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Checked directly in onCreate, so the request starts before the first layout pass.
        boolean isConnected = DeviceHelper.isNetworkAvailable();

        //******************* check internet connection ******************
        if (isConnected){
            loadProviders();
        }else{
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();

        }
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                    Intent intent = new Intent(req_billPay_stage1_Activity.this, req_billPay_Final_Activity.class);
                    intent.putExtra("KEY_serviceId", serviceId);
                    intent.putExtra("KEY_serviceName", serviceName);

                    // The code, name and required fields all come from the same index, which ties
                    // them to the tapped grid cell.
                    intent.putExtra("KEY_providerId",opCodes[position]);
                    intent.putExtra("KEY_providerName",opNames[position]);
                    intent.putExtra("KEY_reqFields",reqFields[position]);

                    startActivity(intent);



            }
        }));

    }


}
