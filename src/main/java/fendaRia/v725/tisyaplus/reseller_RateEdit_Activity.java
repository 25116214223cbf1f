/*
 * Shows one reseller's tariff rates as a table and lets the user edit or sync them. onCreate reads
 * stored session values and the reseller id and name from the launching intent, then builds two
 * tabs and the toolbar. When a network is available, fetchTariffs posts an encrypted request, and
 * populateRates turns the decrypted JSON reply into table rows backed by parallel arrays. Tapping
 * a row opens an edit dialog; a valid Submit copies the values into the pending-edit fields and
 * calls submitRateUpdate, while the sync menu item calls syncRates. A successful update or sync
 * restarts the activity with the same extras, so a fresh fetch rebuilds the table.
 */
package fendaRia.v725.tisyaplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

/**
 * Most fields hold state shared between the network callbacks, the table builder and the dialog
 * listeners, rather than values local to one method.
 */
public class reseller_RateEdit_Activity extends AppCompatActivity
  {
    private Toolbar toolbar;
    /**
     * Each request method overwrites payload with its encrypted body just before posting;
     * resellerId and resellerName come from the launching intent, are sent with requests, and are
     * passed on when the activity restarts itself.
     */
    private String brand, userName = "", payload, resellerId, resellerName;
    private TableLayout headerTable, ratesTable;
    /**
     * Reused for every row built in populateRates; after the loop dataRow refers only to the last
     * row added.
     */
    private TableRow headerRow, dataRow;
    /**
     * Scratch views reassigned for every header and data cell, so a name need not match the column
     * it last held; for example txtPrefix ends up holding a rate cell.
     */
    private TextView txtId, txtTitle, txtPrefix, txtRate, txtCommision, txtCharge, txtEnable;
    /**
     * userType is sent as the user level on each request, one lower for sync; lock picks the
     * toolbar icon, with 1 showing the secure image.
     */
    private int userType, lock;
    /**
     * These point at the widgets of the most recently opened edit dialog; the validate methods
     * read them, so they must be assigned before any validation runs.
     */
    private EditText inputRate, inputCom, inputCharge;
    private TextInputLayout inputLayoutRate, inputLayoutCom, inputLayoutCharge;
    /**
     * Parallel arrays filled by populateRates with one slot per tariff in reply order; slot i
     * belongs to the table row at child index i + 1.
     */
    private int[] serviceIDs;
    private int[] enable;
    private String[] tariff_ids;
    private String[] str_titles, str_service_names, str_operator_names;
    private String[] prefex;
    private String[] str_rates, str_coms, str_charges;
    /**
     * Pending edit copied from the dialog by Submit and read by submitRateUpdate, which takes no
     * arguments, so these must be set before that call.
     */
    private String str_tariff_id, str_rate, str_commission, str_charge;
    /**
     * 1 when the enable box was ticked on Submit, otherwise 0.
     */
    private int str_enable;
    private CheckBox ck_enable;
    /**
     * The dialog currently open; Cancel and Submit both close it through this field.
     */
    private AlertDialog editDialog;
    /**
     * Shown while a request is running and dismissed in both its success and error callbacks.
     */
    private ProgressDialog loading;
    private DeviceHelper deviceHelper;
    private AesCrypto aes;

    private final String strPostMethod = "", strOther = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
      {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reseller_rate_edit);

        //********* Progress Bar *********
        loading = new ProgressDialog(this);
        loading.setMessage("Loading.....");
        // Not cancelable, so only the request callbacks can close it.
        loading.setCancelable(false);

        deviceHelper = new DeviceHelper(getApplicationContext());

        aes = new AesCrypto(this.getApplicationContext());

        //******** AppPreferences ********
        SharedPreferences sharedPreferences = this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // When keys are absent, brand and userName become null and userType and lock become 0,
        // which selects the unsecured icon.
        brand = sharedPreferences.getString("KEY_brand", null);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        lock = sharedPreferences.getInt("KEY_lock", 0);
        Intent intent = getIntent();
        // Set by the caller and again by this activity when it restarts itself after an update or
        // sync; a missing extra yields null.
        resellerId = intent.getStringExtra("KEY_rsId");
        resellerName = intent.getStringExtra("KEY_rsName");

        //********* TabHost **********
        TabHost tabHost = findViewById(R.id.tabHost);
        // setup() must run before addTab when the TabHost is found by id instead of being hosted
        // by a TabActivity.
        tabHost.setup();

        // The first tab's tag and label both use the reseller name, e.g. a name of North gives
        // North Rates.
        TabHost.TabSpec tab1 = tabHost.newTabSpec(resellerName + " Rates");
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(resellerName + " Rates");
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec("Reports");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator("Reports");
        tabHost.addTab(tab2);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        // The toolbar must become the action bar before getSupportActionBar below can return it.
        setSupportActionBar(toolbar);

        ImageView imgSecure = toolbar.findViewById(R.id.image_view_secure);

        if (lock == 1)
          {
            imgSecure.setImageResource(R.drawable.secure);
          }
        else
          {
            imgSecure.setImageResource(R.drawable.no_security);
          }

        //************** Home icon change *********************
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // Home clears the whole task and starts ActivitySecond as its new root, so Back cannot
        // return here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
            {
              Intent i = new Intent(reseller_RateEdit_Activity.this, ActivitySecond.class);
              i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              startActivity(i);

            }
        });

        new HistoryMenu(this, AppConfig.getToken());
        // Without a network no request is made, and the table stays empty because populateRates is
        // only reached through fetchTariffs.
        if (DeviceHelper.isNetworkAvailable())
          {
            fetchTariffs();
          }
        else
          {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
          }

      }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
      {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rate, menu);
        return true;
      }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
      {
        int id = item.getItemId();


        // Sync starts a request, yet every item, sync included, still gets its return value from
        // super.
        if (id == R.id.action_sync)
          {
            syncRates();
          }

        return super.onOptionsItemSelected(item);
      }

    /**
     * Builds the header row and then one row per tariff from the raw reply body passed by
     * fetchTariffs. It runs once per activity instance, because updates and syncs restart the
     * activity instead of calling it again.
     */
    private void populateRates(String data){
        // headerTable and ratesTable both resolve to this same table, so the header becomes child
        // 0 and tariff rows follow it.
        headerTable = findViewById(R.id.table_rs_rate);
        headerTable.setBackgroundColor(Color.WHITE);

        //**********  Header Row **********************************
        headerRow = new TableRow(this);
        // Seven header cells in the same order as the data cells below: name, operator, prefix,
        // rate, commission, charge, and a blank column above the enable icon.
        headerRow.setBackgroundColor(getResources().getColor(R.color.header_bg_color));
        headerRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // ****** Service Name **********
        txtTitle = new TextView(this);
        txtTitle.setText("Name");
        txtTitle.setTextColor(getResources().getColor(R.color.header_text_color));
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtTitle.setPadding(10, 15, 5, 15);
        txtTitle.setTypeface(null, Typeface.BOLD);
        headerRow.addView(txtTitle);


        //****** Operator Name **********
        txtId = new TextView(this);
        txtId.setText("Operator");
        txtId.setTextColor(getResources().getColor(R.color.header_text_color));
        txtId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtId.setPadding(10, 15, 5, 15);
        txtId.setTypeface(null, Typeface.BOLD);
        headerRow.addView(txtId);

        // ******* Prefix *********
        txtPrefix = new TextView(this);
        txtPrefix.setText("Prefix");
        txtPrefix.setTextColor(getResources().getColor(R.color.header_text_color));
        txtPrefix.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtPrefix.setPadding(5, 15, 5, 15);
        txtPrefix.setTypeface(null, Typeface.BOLD);
        headerRow.addView(txtPrefix);

        //******* Rate **********
        txtRate = new TextView(this);
        txtRate.setText("Rate");
        txtRate.setTextColor(getResources().getColor(R.color.header_text_color));
        txtRate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtRate.setPadding(5, 15, 5, 15);
        txtRate.setTypeface(null, Typeface.BOLD);
        headerRow.addView(txtRate);

        //********* Commission **********
        txtCommision = new TextView(this);
        txtCommision.setText("Com.%");
        txtCommision.setTextColor(getResources().getColor(R.color.header_text_color));
        txtCommision.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtCommision.setPadding(5, 15, 5, 15);
        txtCommision.setTypeface(null, Typeface.BOLD);
        headerRow.addView(txtCommision);

        //********** Charge *************
        txtCharge = new TextView(this);
        txtCharge.setText("Char.%");
        txtCharge.setTextColor(getResources().getColor(R.color.header_text_color));
        txtCharge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtCharge.setPadding(5, 15, 5, 15);
        txtCharge.setTypeface(null, Typeface.BOLD);
        headerRow.addView(txtCharge);

        //********** Enable *************
        txtEnable = new TextView(this);
        txtEnable.setText(" ");
        txtEnable.setTextColor(getResources().getColor(R.color.header_text_color));
        txtEnable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtEnable.setPadding(5, 15, 10, 15);
        txtEnable.setTypeface(null, Typeface.BOLD);
        headerRow.addView(txtEnable);

        //***** Table Header ****
        headerTable.addView(headerRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));



        // Any failure while decrypting or parsing ends up in the catch, which shows a server
        // error. If a later tariff fails, the rows already added stay on screen.
        try {
            String message = AesCrypto.decrypt(data);
            // The decrypted text must be a JSON object; anything else throws and ends in the
            // catch.
            JSONObject jo = new JSONObject(message);

            // A success value of 1 means a tariffs array follows; any other value, with its error
            // text, goes to AppConfig.handleHttpError.
            int issuccess = jo.getInt("success");

            if (issuccess == 1)
              {
                JSONArray tariffArray = jo.getJSONArray("tariffs");
                // All ten arrays are sized to the tariff count before the loop so index i is valid
                // in each; an empty array leaves only the header row.
                serviceIDs = new int[tariffArray.length()];
                str_service_names = new String[tariffArray.length()];
                str_operator_names = new String[tariffArray.length()];
                enable = new int[tariffArray.length()];
                tariff_ids = new String[tariffArray.length()];
                str_titles = new String[tariffArray.length()];
                prefex = new String[tariffArray.length()];
                str_rates = new String[tariffArray.length()];
                str_coms = new String[tariffArray.length()];
                str_charges = new String[tariffArray.length()];

                for (int i = 0; i < tariffArray.length(); i++)
                  {
                    JSONObject tariffObject = tariffArray.getJSONObject(i);

                    // getInt and getString throw when a key is missing or unconvertible, which
                    // jumps to the catch and stops adding further rows.
                    serviceIDs[i] = tariffObject.getInt("service_id");
                    str_service_names[i] = tariffObject.getString("type_name");
                    str_operator_names[i] = tariffObject.getString("oname");
                    enable[i] = tariffObject.getInt("enable");
                    tariff_ids[i] = tariffObject.getString("id");
                    str_titles[i] = tariffObject.getString("title");
                    prefex[i] = tariffObject.getString("prefix");
                    str_rates[i] = tariffObject.getString("rate");
                    str_coms[i] = tariffObject.getString("commision");
                    str_charges[i] = tariffObject.getString("charge");

                    //************** Data Row ***********************
                    ratesTable = findViewById(R.id.table_rs_rate);
                    ratesTable.setBackgroundColor(Color.WHITE);


                    dataRow = new TableRow(this);
                    dataRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    //************* Alternate row color ********
                    if (i % 2 != 0)
                      {
                        // Odd indexes get the tinted color, so rows alternate starting with white
                        // at index 0.
                        dataRow.setBackgroundColor(getResources().getColor(R.color.odd_row_color));
                      }
                    else
                      {
                        dataRow.setBackgroundColor(Color.WHITE);
                      }

                    final String tariff_name, tariff_prefix, operatorName, tariff_rate, tariff_com, tariff_charge;
                    final int tariff_enable;

                    // The name cell joins title and service name with a dash, e.g. title Gold and
                    // service Prepaid give Gold-Prepaid.
                    tariff_name = str_titles[i] + "-" + str_service_names[i];
                    operatorName = str_operator_names[i];
                    tariff_prefix = prefex[i];
                    tariff_rate = str_rates[i];
                    tariff_com = str_coms[i];
                    tariff_charge = str_charges[i];
                    tariff_enable = enable[i];

                    //******* Name *****************************
                    txtId = new TextView(this);
                    txtId.setText(tariff_name);
                    txtId.setTextColor(Color.parseColor("#0D47A1"));
                    txtId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    txtId.setPadding(10, 15, 5, 15);
                    dataRow.addView(txtId);

                    //*********** Operator Name **********************
                    txtId = new TextView(this);
                    txtId.setText(operatorName);
                    txtId.setTextColor(Color.BLACK);
                    txtId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    txtId.setPadding(5, 15, 5, 15);
                    txtId.setGravity(Gravity.LEFT);
                    dataRow.addView(txtId);

                    ///************ Prefix ************************
                    txtTitle = new TextView(this);
                    txtTitle.setText(tariff_prefix);
                    txtTitle.setTextColor(Color.BLACK);
                    txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    txtTitle.setPadding(5, 15, 5, 15);
                    txtTitle.setGravity(Gravity.CENTER);
                    dataRow.addView(txtTitle);

                    // Rate, commission and charge are parsed and shown with two decimals; a
                    // non-numeric value throws NumberFormatException, which the catch reports
                    // while earlier rows stay shown.
                    double dRate = Double.parseDouble(tariff_rate);
                    txtPrefix = new TextView(this);
                    txtPrefix.setText(decimalFormat(dRate));
                    txtPrefix.setTextColor(Color.BLACK);
                    txtPrefix.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    txtPrefix.setPadding(5, 15, 5, 15);
                    txtPrefix.setGravity(Gravity.CENTER);
                    dataRow.addView(txtPrefix);

                    double dCom = Double.parseDouble(tariff_com);
                    txtRate = new TextView(this);
                    txtRate.setText(decimalFormat(dCom));
                    txtRate.setTextColor(Color.BLACK);
                    txtRate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    txtRate.setPadding(5, 15, 5, 15);
                    txtRate.setGravity(Gravity.CENTER);
                    dataRow.addView(txtRate);

                    double dCharge = Double.parseDouble(tariff_charge);
                    txtCommision = new TextView(this);
                    txtCommision.setText(decimalFormat(dCharge));
                    txtCommision.setTextColor(Color.BLACK);
                    txtCommision.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    txtCommision.setPadding(5, 15, 5, 15);
                    txtCommision.setGravity(Gravity.CENTER);
                    dataRow.addView(txtCommision);

                    //*** Data Enable/Disable *****
                    ImageView image = new ImageView(this);
                    // Any positive enable value shows the tick icon; zero or a negative value
                    // shows the cross.
                    if (tariff_enable > 0)
                      { // Enable
                        image.setImageResource(R.drawable.right);
                      }
                    else
                      { // Disable
                        image.setImageResource(R.drawable.wrong);
                      }

                    image.setPadding(5, 25, 15, 0);
                    dataRow.addView(image);

                    // The row is added before its listener is set; the listener finds the row by
                    // its position in the table at click time, so this order does not matter.
                    ratesTable.addView(dataRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));

                    //**************** Alert Dialog OnClickListener ***************
                    dataRow.setOnClickListener(new View.OnClickListener()
                    {
                      @Override
                      public void onClick(View v)
                        {
                          // The slot is computed from the tapped view rather than captured from
                          // the loop index, so the arrays are read at the row's current position.
                          int index = ratesTable.indexOfChild(v);
                          // the first child of the table is the header row
                          int position = index - 1;

                          // These locals shadow the pending-edit fields of the same names, which
                          // is why the Submit handler writes those fields through the qualified
                          // outer this.
                          final String str_id = tariff_ids[position];
                          String str_title = str_titles[position];
                          String str_prefix = prefex[position];
                          final String str_rate = str_rates[position];
                          final String str_com = str_coms[position];
                          final String str_charge = str_charges[position];
                          final int str_enable = enable[position];


                          LayoutInflater inflater = getLayoutInflater();
                          // Inflated with a null parent because the AlertDialog supplies its own
                          // container.
                          View dialogView = inflater.inflate(R.layout.dialog_reseller_rate_edit, null);

                          AlertDialog.Builder builder = new AlertDialog.Builder(reseller_RateEdit_Activity.this);
                          builder.setView(dialogView);
                          // Back and outside touches do not close it; it closes only through
                          // Cancel or a Submit that passes validation.
                          builder.setCancelable(false);

                          //********** TextInput Layout *********
                          inputLayoutRate = dialogView.findViewById(R.id.input_layout_rate);
                          inputLayoutCom = dialogView.findViewById(R.id.input_layout_commission);
                          inputLayoutCharge = dialogView.findViewById(R.id.input_layout_charge);

                          //********** Read-only fields ******************
                          final EditText txtTitle = dialogView.findViewById(R.id.input_serviceName);
                          final EditText txtPrefix = dialogView.findViewById(R.id.input_prefix);

                          //********** EditView **************
                          inputRate = dialogView.findViewById(R.id.input_rate);
                          inputCom = dialogView.findViewById(R.id.input_commission);
                          inputCharge = dialogView.findViewById(R.id.input_charge);

                          //************ Check Box ***********
                          ck_enable = dialogView.findViewById(R.id.cb_enable);

                          // Signed decimal input: digits, a leading minus sign and one decimal
                          // point are accepted, e.g. -1.5 but not 1.5.2.
                          inputRate.setKeyListener(DigitsKeyListener.getInstance(true, true));

                          inputCom.setKeyListener(DigitsKeyListener.getInstance(true, true));

                          inputCharge.setKeyListener(DigitsKeyListener.getInstance(true, true));

                          //************* SetText *****************
                          txtTitle.setText(str_title);
                          txtPrefix.setText(str_prefix);
                          inputRate.setText(str_rate);
                          inputCom.setText(str_com);
                          inputCharge.setText(str_charge);

                          //************* Edit Text Listener ***********************
                          inputRate.addTextChangedListener(new RateFieldWatcher(inputRate));
                          inputCom.addTextChangedListener(new RateFieldWatcher(inputCom));
                          inputCharge.addTextChangedListener(new RateFieldWatcher(inputCharge));
                          //************** Check Box ***************************
                          if (str_enable == 1)
                            {
                              ck_enable.setChecked(true);
                            }
                          else
                            {
                              ck_enable.setChecked(false);
                            }

                          // Title and prefix are shown but disabled, so only rate, commission,
                          // charge and the enable flag can change.
                          txtTitle.setEnabled(false);
                          txtPrefix.setEnabled(false);

                          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                          {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                              {
                                // User cancelled the dialog
                                editDialog.cancel();
                              }
                          });

                          // Registering a positive button makes the dialog create it; this empty
                          // handler is replaced once the dialog is shown.
                          builder.setPositiveButton("Submit", new DialogInterface.OnClickListener()
                          {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                              {
                              }
                          });

                          editDialog = builder.create();
                          editDialog.show();

                          // replaced after show() so the dialog stays open when validation fails
                          editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                          {

                            @Override
                            public void onClick(View view)
                              {

                                // Checks run in order rate, commission, charge; the first blank
                                // field shows its error, takes focus and keeps the dialog open.
                                if (!validateRate())
                                  {
                                    return;
                                  }

                                if (!validateCommission())
                                  {
                                    return;
                                  }

                                if (!validateCharge())
                                  {
                                    return;
                                  }

                                // The pending edit is stored here because submitRateUpdate reads
                                // only these fields.
                                str_tariff_id = str_id;
                                reseller_RateEdit_Activity.this.str_rate = inputRate.getText().toString();
                                str_commission = inputCom.getText().toString();
                                reseller_RateEdit_Activity.this.str_charge = inputCharge.getText().toString();

                                // Ticked maps to 1 and unticked to 0, e.g. unticking an enabled
                                // tariff sends 0.
                                if (ck_enable.isChecked())
                                  {
                                    reseller_RateEdit_Activity.this.str_enable = 1;
                                  }
                                else
                                  {
                                    reseller_RateEdit_Activity.this.str_enable = 0;
                                  }

                                // The dialog closes before the request is sent; if the update
                                // fails, the table stays as it was and the edit must be entered
                                // again.
                                editDialog.cancel();
                                submitRateUpdate();
                              }
                          });

                        }
                    });

                  }
              }
            else
              {
                // On a non-success reply the table keeps only its header row.
                String failed = jo.getString("error");
                AppConfig.handleHttpError(issuccess, failed);
              }
          }
        catch (Exception e) {
          Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the pending edit along with the user and reseller fields as one encrypted string; on
     * success it shows the server message and restarts the activity to reload the table, otherwise
     * the error goes to AppConfig.handleHttpError.
     */
    private void submitRateUpdate()
      {

        //******** Map data ******************
        Map<String, String> data = new HashMap<>();
        // String.valueOf turns a null user name into the text null instead of throwing.
        data.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        data.put("KEY_USERLEVEL", String.valueOf(userType));
        data.put("RSID", resellerId);
        data.put("RSUSERNAME", resellerName);
        data.put("TRRATEID", str_tariff_id);
        data.put("TRRATE", str_rate);
        data.put("TRRATECOMMITION", str_commission);
        data.put("TRRATECHARGE", str_charge);
        // The enable flag is sent as the text 0 or 1.
        data.put("TRRATEENABLE", String.valueOf(str_enable));

        try
          {
            // HashMap.toString yields {key=value, ...} in hash order, and that whole string is
            // what gets encrypted.
            payload = AesCrypto.encrypt(data.toString());

          }
        catch (Exception e)
          {
            // If encryption fails the method returns without a message, before the progress dialog
            // appears.
            return;
          }

        loading.show();

        String url = AppConfig.getServerUrl()+"/rsRateUpd";

        Map<String, String> params = new HashMap<>();
        // KEY_DATA, holding the encrypted map, is the only parameter posted.
        params.put("KEY_DATA", payload);


        ApiClient.getInstance(this).postRequest(
                url, params,
                result -> {
                  // Dismissed first so the progress dialog closes whatever the reply contains.
                  loading.dismiss();

                  try {
                    String message = AesCrypto.decrypt(result);
                    JSONObject jo = new JSONObject(message);

                    int issuccess = jo.getInt("success");

                    if (issuccess == 1)
                    {
                      // On success the server message is still read from the error key, and it
                      // becomes the toast text.
                      String output = jo.getString("error");

                      Toast.makeText(getApplicationContext(),output,Toast.LENGTH_SHORT).show();
                      // Restarting with the same extras and finishing this instance runs onCreate
                      // again, which fetches the updated tariffs.
                      Intent i = new Intent(reseller_RateEdit_Activity.this, reseller_RateEdit_Activity.class);
                      i.putExtra("KEY_rsId", resellerId);
                      i.putExtra("KEY_rsName", resellerName);
                      startActivity(i);
                      finish();

                    }
                    else
                    {
                      String failed = jo.getString("error");
                      AppConfig.handleHttpError(issuccess, failed);
                    }
                  }
                  catch (Exception e)
                  {
                    Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
                  }
                },
                error -> {

                  loading.dismiss();
                  // Request failures show the error object's string form and leave the table
                  // unchanged.
                  Toast.makeText(reseller_RateEdit_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
        );
      }

    /**
     * Requests the reseller's tariffs with the same encrypted-map scheme and hands the raw reply
     * to populateRates, which does the decryption.
     */
    private void fetchTariffs()
      {
        //******** Map data ******************
        Map<String, String> data = new HashMap<>();
        data.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        data.put("KEY_USERLEVEL", String.valueOf(userType));
        data.put("RSID", resellerId);
        data.put("RSUSERNAME", resellerName);

        try
          {
            payload = AesCrypto.encrypt(data.toString());

          }
        catch (Exception e)
          {
            return;
          }

        // Shown only after encryption succeeded, so the early return never leaves it open.
        loading.show();

        String url = AppConfig.getServerUrl()+"/rsTariff";

        Map<String, String> params = new HashMap<>();
        params.put("KEY_DATA", payload);

        ApiClient.getInstance(this).postRequest(
                url, params,
                result -> {
                  loading.dismiss();
                  // populateRates runs after the dismiss, so a parsing failure does not leave the
                  // progress dialog blocking the screen.
                  populateRates(result);
                },
                error -> {

                  loading.dismiss();
                  Toast.makeText(reseller_RateEdit_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
        );
      }

    /**
     * Asks the server to sync this reseller's rates, sending the reseller name but not its id, and
     * restarts the activity on success to show the result.
     */
    private void syncRates(){

        //******** Map data ******************
        Map<String, String> data = new HashMap<>();
        data.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        // Sends one level below the stored user type, e.g. a stored type of 3 is sent as 2, and a
        // missing type stored as 0 becomes -1.
        data.put("KEY_USERLEVEL", String.valueOf(userType - 1));
        data.put("KEY_RSNAME", resellerName);


        try
        {
          payload = AesCrypto.encrypt(data.toString());

        }
        catch (Exception e)
        {
          return;
        }

        loading.show();

        String url = AppConfig.getServerUrl()+"/rateSync";

        Map<String, String> params = new HashMap<>();
        params.put("KEY_DATA", payload);


        ApiClient.getInstance(this).postRequest(
                url, params,
                result -> {
                  loading.dismiss();

                  try {
                    String message = AesCrypto.decrypt(result);
                    JSONObject jo = new JSONObject(message);

                    int issuccess = jo.getInt("success");

                    if (issuccess == 1)
                    {
                      // The success toast text is built here from the reseller name instead of
                      // being taken from the reply.
                      String output = "Successfully Sync Rate - " + resellerName;

                      Toast.makeText(getApplicationContext(),output,Toast.LENGTH_SHORT).show();

                      Intent i = new Intent(reseller_RateEdit_Activity.this, reseller_RateEdit_Activity.class);
                      i.putExtra("KEY_rsId", resellerId);
                      i.putExtra("KEY_rsName", resellerName);
                      startActivity(i);
                      finish();

                    }
                    else
                    {
                      String failed = jo.getString("error");
                      AppConfig.handleHttpError(issuccess, failed);
                    }
                  }
                  catch (Exception e)
                  {
                    Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
                  }
                },
                error -> {

                  loading.dismiss();
                  Toast.makeText(reseller_RateEdit_Activity.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
        );
      }

    /**
     * Always prints exactly two decimals using DecimalFormat's default half-even rounding and the
     * default locale's separator, e.g. 2.5 gives 2.50, 3 gives 3.00 and 0.125 gives 0.12.
     */
    private static String decimalFormat(double number)
      {
        NumberFormat formatter = new DecimalFormat("0.00");
        return formatter.format(number);
      }

    /**
     * A blank or whitespace-only charge sets an error on its layout, focuses the field and returns
     * false; otherwise it clears the error and returns true. validateCommission and validateRate
     * follow the same pattern for their own fields.
     */
    private boolean validateCharge()
      {
        if (inputCharge.getText().toString().trim().isEmpty())
          {
            inputLayoutCharge.setError("Enter Charge");
            showKeyboardFor(inputCharge);
            return false;
          }
        else
          {
            // setErrorEnabled(false) removes both the message and the space the layout reserved
            // for it.
            inputLayoutCharge.setErrorEnabled(false);
          }
        return true;
      }

    private boolean validateCommission()
      {
        if (inputCom.getText().toString().trim().isEmpty())
          {
            inputLayoutCom.setError("Enter Commission");
            showKeyboardFor(inputCom);
            return false;
          }
        else
          {
            inputLayoutCom.setErrorEnabled(false);
          }
        return true;
      }

    private boolean validateRate()
      {
        if (inputRate.getText().toString().trim().isEmpty())
          {
            inputLayoutRate.setError("Enter Rate");
            showKeyboardFor(inputRate);
            return false;
          }
        else
          {
            inputLayoutRate.setErrorEnabled(false);
          }
        return true;
      }

    /**
     * Re-validates its own field after every edit, so an error appears as soon as the field is
     * emptied and disappears once a character is typed.
     */
    private class RateFieldWatcher implements TextWatcher
      {

        /**
         * The watched field; its id picks which validator runs.
         */
        private final View view;

        private RateFieldWatcher(View view)
          {
            this.view = view;
          }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
          {
          }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
          {
          }

        @Override
        public void afterTextChanged(Editable editable)
          {

            // Ids other than the three input fields match no case and nothing runs.
            switch (view.getId())
              {
                case R.id.input_charge:
                  validateCharge();
                  break;
                case R.id.input_commission:
                  validateCommission();
                  break;
                case R.id.input_rate:
                  validateRate();
                  break;
              }
          }
      }

    /**
     * Requests focus for the field and, only when focus is granted, sets the window's soft-input
     * mode so the keyboard is shown; the mode stays on the window after this call.
     */
    private void showKeyboardFor(View v)
      {
        if (v.requestFocus())
          {
            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
          }
      }

  }
