/*
 * Shows the distributor search to a user who has not signed in, with a toolbar titled with the app
 * name, a city spinner and a RecyclerView of results. onCreate sets up the views and calls
 * loadCities when the network check passes. loadCities posts to /getDisCityList and loads the
 * names into a platform ArrayAdapter. onClickBtnSearch posts the selected city to /getDisDetails
 * and appends one DistributorItem per result row to the list the adapter was built on. Unlike the
 * signed-in screen, it has no tabs, stored preferences or home navigation, and the search request
 * goes out with no network check.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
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

public class FindDistributorsActivity_Before_Login extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Reallocated on each successful response. Row i of the result fills index i of every
     * distributor array, and cityNames feeds the spinner adapter.
     */
    private String[] cityNames, distributorNames, distributorMobiles, distributorAddresses, distributorCities, distributorStates, distributorCountries;

    //Spinner
    private Spinner citySpinner;

    private RecyclerView recyclerView;
    private DistributorListAdapter adapter;
    /**
     * List handed to the adapter in onCreate. The search callback appends to it and then notifies
     * the adapter.
     */
    private ArrayList distributors;

    private final String emptyValue = "";
    private final String blankValue = "";
    private final String defaultValue = "";

    private ProgressDialog progressDialog;
    private DeviceHelper deviceHelper;
    private AesCrypto cryptoHelper;



    /**
     * Requests the city list with an empty body and replaces the spinner's adapter with the
     * returned names. Only onCreate calls it.
     */
    private void loadCities() {
        progressDialog.show();
        String urlSuffix = "/getDisCityList";
        String url = AppConfig.getServerUrl() + urlSuffix;


        Map<String, String> params = new HashMap<>();

        ApiClient.getInstance(FindDistributorsActivity_Before_Login.this).postRequest(url, params, response -> {
            // Both callbacks dismiss first, because the dialog is non-cancelable.
            progressDialog.dismiss();
            try {
                // Convert response string to JSONObject
                JSONObject responseJson = new JSONObject(response);
                // A missing "success" key throws into the catch, and the spinner stays as it was.
                int success = responseJson.getInt("success");
                if (success == 1) {
                    // Get array of results
                    JSONArray resultsArray = responseJson.getJSONArray("result");
                    // One slot per result row. An empty array leaves the spinner with no items and
                    // no selection.
                    cityNames = new String[resultsArray.length()];
                    for (int i = 0; i < resultsArray.length(); i++) {
                        // Get Json object
                        JSONObject object = resultsArray.getJSONObject(i);

                        cityNames[i] = object.getString("city");

                    }

                    //creating adapter for spinner
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>
                            (FindDistributorsActivity_Before_Login.this, android.R.layout.simple_spinner_item,cityNames);
                    // simple_spinner_item draws the closed spinner and
                    // simple_spinner_dropdown_item draws the open list, each showing the city
                    // string.
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //attaching adapter to spinner
                    citySpinner.setAdapter(cityAdapter);
                } else {
                    String errorMessage = responseJson.getString("error");
                    // Non-1 statuses go to the shared handler with the server's error message.
                    AppConfig.handleHttpError(success,errorMessage);
                }
            } catch (Exception e) {
                // malformed responses are ignored
            }
        }, error -> {
            progressDialog.dismiss();
            // Request failures are shown as a toast of the error's string form.
            Toast.makeText(FindDistributorsActivity_Before_Login.this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

    //----------------------------Working with search button-------------------------

    public void onClickBtnSearch(View view) {

        // Clearing and notifying before the request empties the list on screen, so a failed or
        // error response shows no earlier results.
        distributors.clear();
        adapter.notifyDataSetChanged();


        // Unlike the signed-in screen, this request is made without a network check.
        progressDialog.show();
        String urlSuffix = "/getDisDetails";
        String url = AppConfig.getServerUrl() + urlSuffix;

        // The body holds only KEY_CITY. With nothing selected, String.valueOf(null) sends the text
        // "null".
        Map<String, String> params = new HashMap<>();
        // The city selected in the spinner.
        params.put("KEY_CITY", String.valueOf(citySpinner.getSelectedItem()));
        ApiClient.getInstance(FindDistributorsActivity_Before_Login.this).postRequest(url, params, response -> {
            progressDialog.dismiss();
            try {

                // Convert response string to JSONObject
                JSONObject responseJson = new JSONObject(response);
                // getInt throws if the key is missing, and the list then stays empty from the
                // clear above.
                int success = responseJson.getInt("success");


                if (success == 1) {

                    // Get array of results
                    JSONArray resultsArray = responseJson.getJSONArray("result");
                    // Each array gets the row count. For example, 2 rows give length-2 arrays and
                    // two new DistributorItems.
                    distributorNames = new String[resultsArray.length()];
                    distributorMobiles = new String[resultsArray.length()];
                    distributorAddresses = new String[resultsArray.length()];
                    distributorCities = new String[resultsArray.length()];
                    distributorStates = new String[resultsArray.length()];
                    distributorCountries = new String[resultsArray.length()];

                    for (int i = 0; i < resultsArray.length(); i++) {

                        // Get Json object
                        JSONObject object = resultsArray.getJSONObject(i);

                        // A row lacking any of these keys makes getString throw, which stops the
                        // loop in the catch.
                        distributorNames[i] = object.getString("fullname");
                        distributorMobiles[i] = object.getString("mobile");
                        distributorAddresses[i] = object.getString("address");
                        distributorCities[i] = object.getString("city");
                        distributorStates[i] = object.getString("state");
                        distributorCountries[i] = object.getString("country");

                        distributors.add(new DistributorItem(distributorNames[i],distributorMobiles[i],distributorAddresses[i],distributorCities[i],distributorStates[i],distributorCountries[i]));
                    }


                    // One notification after the loop shows all appended rows.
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
            Toast.makeText(FindDistributorsActivity_Before_Login.this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_distributors_before_login);

        //Initializing progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Cannot be dismissed by the user, so the callbacks must close it.
        progressDialog.setCancelable(false);

        deviceHelper = new DeviceHelper(getApplicationContext());
        cryptoHelper = new AesCrypto(getApplicationContext());


        //getting the toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        //setting the title
        toolbar.setTitle(getResources().getString(R.string.app_name));

        //placing toolbar in place of actionbar
        setSupportActionBar(toolbar);

        //assigning spinner
        citySpinner = (Spinner) findViewById(R.id.spinner_city);

        //initializing arraylist
        distributors = new ArrayList<>();

        //using recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_distributor);
        // Content changes do not change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is built on the distributors list that onClickBtnSearch refills.
        adapter = new DistributorListAdapter(FindDistributorsActivity_Before_Login.this, distributors, recyclerView);
        recyclerView.setAdapter(adapter);

        // The city list is fetched only at creation. Offline, the spinner stays empty and searches
        // send "null".
        if (DeviceHelper.isNetworkAvailable()) {
            loadCities();

            return;
        }
        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();

    }
}
