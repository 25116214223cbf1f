/*
 * First step of the card flow. It asks the server for a service's countries and operators, then
 * shows either a country grid or an operator grid, depending on how many countries come back.
 * onCreate reads the brand, the lock flag, the service id and name, and a country id. It builds
 * the tabs and toolbar, sets up two three-column grids, and calls loadCountries when a network is
 * available. loadCountries encrypts the request into KEY_DATA, and handleCardResponse decrypts the
 * reply and fills one grid with its parallel arrays. A country tap opens stage 2 with that
 * country. An operator tap opens stage 3 directly.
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
import app.recharge.CountryAdapter;
import app.recharge.OperatorAdapter2;
import app.recharge.CardCountryItem;
import app.recharge.CardOperatorItem2;
import app.recharge.AppConfig;
import app.recharge.ApiClient;
import app.recharge.HistoryMenu;

public class req_card_stage1_Activity extends AppCompatActivity {


    private ServiceDatabaseHelper dbHelper;

    private int lockState;

    private Toolbar toolbar;
    private ProgressDialog pDialog;

    /**
     * handleCardResponse makes exactly one of the two grids visible for each reply, the country
     * grid or the operator grid.
     */
    private RecyclerView countryRecyclerView;
    private GridLayoutManager countryLayoutManager;
    private CountryAdapter countryAdapter;
    /**
     * Filled only on the several-countries branch; position i matches countryIds[i] and
     * countryNames[i].
     */
    private ArrayList countryList;
    private RecyclerView operatorRecyclerView;
    private GridLayoutManager operatorLayoutManager;
    private OperatorAdapter2 operatorAdapter;

    /**
     * Filled only on the single-country branch; position i matches opCodes[i] and
     * operatorNames[i].
     */
    private ArrayList operatorList;

    private String[]operatorNames;

    private String[]countryNames;
    private String[]opCodes;
    private String[]countryIds;

    private DeviceHelper deviceHelper;
    private AesCrypto aesCrypto;

    private String brand = "";
    private String userName = "";
    private String serviceName = "";

    private String encryptedRequest = "";

    private int serviceId;

    /**
     * Read from the launching intent; the request in loadCountries does not include it.
     */
    private String countryId = "";

    private final String emptyText = "";
    private final String emptyTextAlt = "";




    //******************** Get country and operator list *****************
    private void handleCardResponse(String response) {
        try {
            String decrypted = AesCrypto.decrypt(response);
            JSONObject res = new JSONObject(decrypted);
            // A success value of 1 means the lists are present; any other value goes with the
            // "error" text to AppConfig.handleHttpError.
            int success = res.getInt("success");

            if (success == 1) {
                // "cList" must be present even when only operators are shown; if it is missing the
                // whole response is ignored and the server response error is shown.
                JSONArray countryArray = res.getJSONArray("cList");

                // More than one country: show the country grid, otherwise show the operators directly
                if (countryArray.length() > 1) {
                    // For example, a cList of 3 entries takes this branch, while a cList of 1 or 0
                    // entries reads the operators from "opList" instead.
                    countryRecyclerView.setVisibility(View.VISIBLE);
                    countryIds = new String[countryArray.length()];
                    countryNames = new String[countryArray.length()];

                    for (int i = 0; i < countryArray.length(); i++) {
                        JSONObject obj = countryArray.getJSONObject(i);
                        countryIds[i] = obj.getString("cntID");
                        countryNames[i] = obj.getString("cname");

                        // The name is lowercased and stripped of spaces, so "South Africa" becomes
                        // "southafrica".
                        DeviceHelper.saveImage(countryNames[i].toLowerCase().replaceAll(" ", ""));
                        countryList.add(new CardCountryItem(countryIds[i], countryNames[i]));
                    }

                    // The adapter is created after the list is filled, so the country grid has no
                    // adapter until a reply with several countries arrives.
                    countryAdapter = new CountryAdapter(req_card_stage1_Activity.this, countryList);
                    countryRecyclerView.setAdapter(countryAdapter);
                    countryAdapter.notifyDataSetChanged();

                    // Both branches write to the same tv_operator view; only the label text
                    // differs.
                    TextView tvOp = findViewById(R.id.tv_operator);
                    tvOp.setText("Choose Country:");

                } else {
                    operatorRecyclerView.setVisibility(View.VISIBLE);
                    // "opList" is read only on this branch, so it must be present whenever cList
                    // has at most one entry, or the catch shows the error toast.
                    JSONArray operatorArray = res.getJSONArray("opList");
                    opCodes = new String[operatorArray.length()];
                    operatorNames = new String[operatorArray.length()];

                    for (int i = 0; i < operatorArray.length(); i++) {
                        JSONObject obj = operatorArray.getJSONObject(i);
                        opCodes[i] = obj.getString("comCode");
                        operatorNames[i] = obj.getString("oname");

                        // The same lowercase, no-space form of the name is used as for countries.
                        DeviceHelper.saveImage(operatorNames[i].toLowerCase().replaceAll(" ", ""));
                        operatorList.add(new CardOperatorItem2(opCodes[i], operatorNames[i]));
                    }

                    // The operator grid gets its adapter only here, on the single-country branch.
                    operatorAdapter = new OperatorAdapter2(req_card_stage1_Activity.this, operatorList);
                    operatorRecyclerView.setAdapter(operatorAdapter);
                    operatorAdapter.notifyDataSetChanged();

                    TextView tvOp = findViewById(R.id.tv_operator);
                    tvOp.setText("Choose Operator:");
                }

            } else {
                // On a non-success reply neither grid is made visible.
                AppConfig.handleHttpError(success, res.getString("error"));
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }



    //********************* load country and operator list ******************
    private void loadCountries() {
        Map<String, String> params = new HashMap<>();
        // The request carries only the user name and the service id.
        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_SERVICE", String.valueOf(serviceId));

        try {
            // The map's toString text, in HashMap's "{key=value, ...}" form, is what gets
            // encrypted and sent as KEY_DATA.
            encryptedRequest = AesCrypto.encrypt(params.toString());
        } catch (Exception e) {
            // Returning here skips both the dialog and the request, so the screen shows no grid
            // and no message.
            return;
        }

        pDialog.show();

        String url = AppConfig.getServerUrl() + "/getCardCnt";

        Map<String, String> body = new HashMap<>();
        body.put("KEY_DATA", encryptedRequest);

        ApiClient.getInstance(this).postRequest(url, body,
                response -> {
                    // The dialog is dismissed first, so it closes even when the parsing in
                    // handleCardResponse fails.
                    pDialog.dismiss();
                    handleCardResponse(response);
                },
                error -> {
                    pDialog.dismiss();
                    Toast.makeText(req_card_stage1_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_card_stage_1);
        dbHelper = new ServiceDatabaseHelper(this);

        deviceHelper = new DeviceHelper(getApplicationContext());
        aesCrypto =new AesCrypto(getApplicationContext());
        countryList = new ArrayList<>();
        operatorList = new ArrayList<>();

        //********************** shared preferences code *****************
        SharedPreferences shared = getSharedPreferences("MyPref", MODE_PRIVATE);

        userName = shared.getString("KEY_userName", null);

        brand = shared.getString("KEY_brand", null);



        lockState = shared.getInt("KEY_lock", 0);

        Intent receivedIntent = getIntent();

        serviceId = receivedIntent.getIntExtra("KEY_serviceId",0);

        serviceName = receivedIntent.getStringExtra("KEY_serviceName");
        // getStringExtra gives null when the launching intent has no country id.
        countryId =  receivedIntent.getStringExtra("KEY_countryId");

        //************* tabhost start **************
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();

        // The service name from the intent becomes both the tag and the label of the first tab.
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
                Intent intent = new Intent(req_card_stage1_Activity.this, ActivitySecond.class);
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

        //****************** get data for country ************************
        countryLayoutManager = new GridLayoutManager(this, 3);

        countryRecyclerView = (RecyclerView)findViewById(R.id.recycler_view_card_country);
        countryRecyclerView.setHasFixedSize(true);
        countryRecyclerView.setLayoutManager(countryLayoutManager);

        //*************************** get data for card operator list ************************
        operatorLayoutManager = new GridLayoutManager(this, 3);

        operatorRecyclerView = (RecyclerView)findViewById(R.id.recycler_view_card_operator);
        operatorRecyclerView.setHasFixedSize(true);
        operatorRecyclerView.setLayoutManager(operatorLayoutManager);
        // Checked straight away in onCreate, so the request starts before the grids are laid out.
        boolean isConnected = DeviceHelper.isNetworkAvailable();

        //******************* check internet connection ******************
        if (isConnected){
            loadCountries();
        }else{
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();

        }
        // Listens on the country grid only, so position indexes countryIds and countryNames.
        countryRecyclerView.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                    // Stage 2 receives the service and the chosen country's id and name.
                    Intent intent = new Intent(req_card_stage1_Activity.this, req_card_stage2_Activity.class);
                    intent.putExtra("KEY_serviceId", serviceId);
                    intent.putExtra("KEY_serviceName", serviceName);

                    intent.putExtra("KEY_countryId", countryIds[position]);
                    intent.putExtra("KEY_countryName", countryNames[position]);

                    startActivity(intent);




            }
        }));
        // Listens on the operator grid only, so position indexes opCodes and operatorNames.
        operatorRecyclerView.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {


                    // This goes straight to stage 3, skipping stage 2, because no country choice
                    // was shown on this path.
                    Intent intent = new Intent(req_card_stage1_Activity.this, req_card_stage3_Activity.class);
                    intent.putExtra("KEY_serviceId", serviceId);
                    intent.putExtra("KEY_serviceName", serviceName);
                    intent.putExtra("KEY_opId", opCodes[position]);
                    intent.putExtra("KEY_opName", operatorNames[position]);
                    // No country was chosen on this path, so an empty name is sent under the same
                    // key that stage 2 would set.
                    intent.putExtra("KEY_countryName", "");

                    startActivity(intent);



            }
        }));


    }


}
