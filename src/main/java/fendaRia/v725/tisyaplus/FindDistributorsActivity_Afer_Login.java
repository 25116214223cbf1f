/*
 * Lets a signed-in user pick a city and list the distributors there, on a two-tab screen whose
 * toolbar shows the stored brand name and a lock icon. onCreate builds the views and, when the
 * network check passes, calls loadCities, which posts to /getDisCityList and fills the city
 * spinner. The search button runs onClickBtnSearch, which posts the spinner's current city to
 * /getDisDetails and turns each result row into a DistributorItem in the list the RecyclerView
 * adapter was built on. Both requests share one non-cancelable progress dialog, so every callback
 * dismisses it before anything else.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.DistributorItem;
import app.recharge.DistributorListAdapter;
import app.recharge.HistoryMenu;
import app.recharge.StringSpinnerAdapter;

public class FindDistributorsActivity_Afer_Login extends AppCompatActivity {

    private Toolbar toolbar;

    private String brand;
    /**
     * Lock flag from preferences: 1 shows the secure icon, and any other value shows the
     * no-security icon, including the default 0 used when the key is missing.
     */
    private int lockState;

    private ProgressDialog progressDialog;

    /**
     * Rebuilt on every successful response. Index i of each distributor array holds the fields of
     * result row i, and cityNames backs the spinner.
     */
    private String[] cityNames, distributorNames, distributorMobiles, distributorAddresses, distributorCities, distributorStates, distributorCountries;

    //Spinner
    private Spinner citySpinner;

    private RecyclerView recyclerView;
    private DistributorListAdapter adapter;
    /**
     * List that onClickBtnSearch clears and refills, notifying the adapter after each change.
     */
    private ArrayList distributors;

    private final String emptyValue = "";
    private final String blankValue = "";
    private final String defaultValue = "";

    private DeviceHelper deviceHelper;
    private AesCrypto cryptoHelper;



    /**
     * Fetches the city names and hands them to the spinner. It is called only from onCreate, after
     * the network check, so the list is not loaded again while this activity lives.
     */
    private void loadCities() {
        progressDialog.show();
        String urlSuffix = "/getDisCityList";
        String url = AppConfig.getServerUrl() + urlSuffix;

        // Empty body, because the city list takes no filter.
        Map<String, String> params = new HashMap<>();

        ApiClient.getInstance(FindDistributorsActivity_Afer_Login.this).postRequest(url, params, response -> {
            // Both callbacks dismiss first, because the dialog was made non-cancelable and the
            // user cannot close it.
            progressDialog.dismiss();
            try {
                // Convert response string to JSONObject
                JSONObject responseJson = new JSONObject(response);
                // getInt throws if "success" is absent, which lands in the catch below and leaves
                // the spinner unchanged.
                int success = responseJson.getInt("success");
                if (success == 1) {
                    // Get array of results
                    JSONArray resultsArray = responseJson.getJSONArray("result");
                    // Sized to the result count. An empty result gives an empty spinner, and a
                    // later search then sends the text "null" as the city.
                    cityNames = new String[resultsArray.length()];
                    for (int i = 0; i < resultsArray.length(); i++) {
                        // Get Json object
                        JSONObject object = resultsArray.getJSONObject(i);

                        cityNames[i] = object.getString("city");

                    }
                    //creating adapter for spinner
                    StringSpinnerAdapter cityAdapter = new StringSpinnerAdapter(getApplicationContext(), cityNames);
                    //attaching adapter to spinner
                    citySpinner.setAdapter(cityAdapter);
                } else {
                    String errorMessage = responseJson.getString("error");
                    // Any success value other than 1 goes to the shared handler with the server's
                    // error text, and the spinner keeps whatever it had.
                    AppConfig.handleHttpError(success,errorMessage);
                }
            } catch (Exception e) {
                // malformed responses are ignored
            }
        }, error -> {
            progressDialog.dismiss();
            // Request failures show the error's string form as a short toast.
            Toast.makeText(FindDistributorsActivity_Afer_Login.this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

    //----------------------------Working with search button-------------------------

    public void onClickBtnSearch(View view) {


        // When the check fails, no request is made and control falls through to the offline toast
        // at the end.
        if (DeviceHelper.isNetworkAvailable()) {



            // Old results are cleared and the adapter notified before the request, so the list is
            // empty while loading and a failed search shows no stale rows.
            distributors.clear();
            adapter.notifyDataSetChanged();


            progressDialog.show();
            String urlSuffix = "/getDisDetails";
            String url = AppConfig.getServerUrl() + urlSuffix;

            // Only KEY_CITY is sent. If the spinner has no selection, getSelectedItem is null and
            // String.valueOf turns it into the text "null".
            Map<String, String> params = new HashMap<>();
            // The server receives the city the spinner shows.
            params.put("KEY_CITY", String.valueOf(citySpinner.getSelectedItem()));
            ApiClient.getInstance(FindDistributorsActivity_Afer_Login.this).postRequest(url, params, response -> {
                progressDialog.dismiss();
                try {

                    // Convert response string to JSONObject
                    JSONObject responseJson = new JSONObject(response);
                    int success = responseJson.getInt("success");


                    if (success == 1) {

                        // Get array of results
                        JSONArray resultsArray = responseJson.getJSONArray("result");
                        // All six arrays get the row count. For example, a result of 3 rows gives
                        // arrays of length 3 and appends 3 items to distributors.
                        distributorNames = new String[resultsArray.length()];
                        distributorMobiles = new String[resultsArray.length()];
                        distributorAddresses = new String[resultsArray.length()];
                        distributorCities = new String[resultsArray.length()];
                        distributorStates = new String[resultsArray.length()];
                        distributorCountries = new String[resultsArray.length()];

                        for (int i = 0; i < resultsArray.length(); i++) {

                            // Get Json object
                            JSONObject object = resultsArray.getJSONObject(i);

                            // getString throws when a row lacks one of these keys, which ends the
                            // loop in the catch below.
                            distributorNames[i] = object.getString("fullname");
                            distributorMobiles[i] = object.getString("mobile");
                            distributorAddresses[i] = object.getString("address");
                            distributorCities[i] = object.getString("city");
                            distributorStates[i] = object.getString("state");
                            distributorCountries[i] = object.getString("country");

                            distributors.add(new DistributorItem(distributorNames[i],distributorMobiles[i],distributorAddresses[i],distributorCities[i],distributorStates[i],distributorCountries[i]));
                        }


                        // A single refresh after the loop covers every appended row.
                        adapter.notifyDataSetChanged();

                    } else {
                        String errorMessage = responseJson.getString("error");
                        AppConfig.handleHttpError(success,errorMessage);
                    }
                } catch (Exception e) {
                    // malformed responses are ignored
                }
            }, error -> {
                progressDialog.dismiss();
                Toast.makeText(FindDistributorsActivity_Afer_Login.this, error.toString(), Toast.LENGTH_SHORT).show();
            });

            // Returning here skips the offline toast.
            return;
        }
        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_distributors_afer_login);

        //Initializing progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Because it cannot be cancelled, only the request callbacks close it.
        progressDialog.setCancelable(false);

        deviceHelper = new DeviceHelper(getApplicationContext());
        cryptoHelper = new AesCrypto(getApplicationContext());

        TabHost host = (TabHost) findViewById(R.id.tabHost);
        // setup() must run before tabs are added when the TabHost is found by id instead of being
        // hosted by a TabActivity.
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Distributor");
        // Each tab shows an existing view from the layout: tab1 holds the search and tab2 the
        // reports.
        spec.setContent(R.id.tab1);
        spec.setIndicator("Distributor");
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        //for retreiving data
        SharedPreferences sharedpreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Brand is null when the key is missing, and it becomes the toolbar title.
        brand = sharedpreferences.getString("KEY_brand", null);
        lockState=sharedpreferences.getInt("KEY_lock",0);

        //getting the toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        //setting the title
        toolbar.setTitle(brand);

        //placing toolbar in place of actionbar
        setSupportActionBar(toolbar);

        //showing the lock state on the toolbar
        ImageView secureImage = toolbar.findViewById(R.id.image_view_secure);
        if(lockState==1){
            secureImage.setImageResource(R.drawable.secure);
        }
        else {
            secureImage.setImageResource(R.drawable.no_security);
        }

        //setting required styling
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow is replaced by a home icon, and the listener below sends the user home
        // instead of back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindDistributorsActivity_Afer_Login.this, ActivitySecond.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so ActivitySecond becomes its
                // root and Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


        // Neither object is kept in a field. Both are built with this activity and the stored
        // token.
        new HistoryMenu(FindDistributorsActivity_Afer_Login.this, AppConfig.getToken());
        new ServiceListView(FindDistributorsActivity_Afer_Login.this, AppConfig.getToken());

        //assigning spinner
        citySpinner = (Spinner) findViewById(R.id.spinner_city);

        //initializing arraylist
        distributors = new ArrayList<>();

        //using recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_distributor);
        // Changes in the adapter's content do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the same distributors list that onClickBtnSearch clears and fills.
        adapter = new DistributorListAdapter(FindDistributorsActivity_Afer_Login.this, distributors, recyclerView);
        recyclerView.setAdapter(adapter);

        // Cities are requested only here. With no network the spinner stays empty until the
        // activity is created again.
        if (DeviceHelper.isNetworkAvailable()) {
            loadCities();

            return;
        }
        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();

    }
}
