/*
 * Offers recharge amounts and packs for one service, operator and country, prices the chosen one
 * from locally stored rate rows, confirms it and posts an encrypted order to the server. onCreate
 * reads the signed-in user from preferences and the service from the launching intent, then
 * requestOptAmounts fetches the lists, which handleOptAmountResponse turns into parallel arrays
 * and adapters for five list containers. A tap on a row opens an input dialog: plain amounts go
 * through submitRechargeForm and showConfirmDialog, packs through submitPackNumber and
 * showPackConfirmDialog, and either path may pass through a pin, nid and sender-name dialog before
 * sendRechargeRequest. The steps share state through fields such as amount, selectedDiscount,
 * dialogView, typeGroup, mobileNumber and totalPriceText, each overwritten by the latest tap or
 * submission. A successful order stores the number for later suggestions and returns to
 * ActivitySecond with the task cleared.
 */
package fendaRia.v725.tisyaplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.AmountAdapter2;
import app.recharge.AmountVoiceAdapter;
import app.recharge.AmountVoiceItem;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.DriveOfferAdapter;
import app.recharge.DriveOfferItem;
import app.recharge.HistoryMenu;
import app.recharge.PackageAdapter;
import app.recharge.PackageItem;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.SpecialAmountAdapter;
import app.recharge.SpecialAmountItem;
import app.recharge.StringHolder;

/**
 * State lives in fields because the tap listeners, the dialogs and the network callbacks run at
 * different times; each tap rewrites amount, selectedDiscount, dialogView and typeGroup, and the
 * submit and confirm methods read whatever the latest tap left there.
 */
public class req_recharge_stage3_Activity extends AppCompatActivity {

    /**
     * The five list containers; showTab makes the given one visible and sets the other four to
     * GONE, so after any showTab call with one of them at most one is visible.
     */
    private LinearLayout radioLayout, driveTab, specialTab, dataTab, minTab, recTab;
    /**
     * Switch buttons for the containers; handleOptAmountResponse gives a button its label,
     * visibility and enabled state only when its key holds at least one entry.
     */
    private Button recButton, minButton, dataButton, specialButton, driveButton;
    private RadioGroup typeGroup;
    private RadioButton currentRadio;
    private View dialogView;
    private EditText amountInput;
    private TextInputLayout mainNumberLayout, amountLayout, numberLayout;
    private AutoCompleteTextView mainNumberInput, numberInput;
    private RecyclerView rechargeRecycler, voiceRecycler, dataRecycler, specialRecycler, driveRecycler;
    /**
     * The recharge list uses a three-column grid and the four pack lists one column; each
     * RecyclerView gets its own GridLayoutManager, because a layout manager can be attached to
     * only one RecyclerView.
     */
    private GridLayoutManager rechargeLayoutManager, voiceLayoutManager, dataLayoutManager, specialLayoutManager, driveLayoutManager;
    private AmountAdapter2 recAdapter;
    private AmountVoiceAdapter minAdapter;
    private PackageAdapter dataAdapter;
    private SpecialAmountAdapter specialAdapter;
    private DriveOfferAdapter driveAdapter;
    /**
     * Backing lists for the five adapters, created empty in onCreate and only appended to in
     * handleOptAmountResponse.
     */
    private ArrayList rechargeItems, minItems, dataItems, specialItems, driveItems;
    /**
     * Parallel arrays per list: index i of recAmounts and recIds, or of the arrays of one pack
     * list, describes the same server entry, and the tap listeners read them by adapter position.
     * recentNumbers, prefixArray and storedNumbers are array copies of the database lists below,
     * and radioLabels pairs with radioIds by index.
     */
    private String[] recAmounts, recIds, minAmounts, minIds, dataAmounts, dataIds, specialAmounts, specialDescriptions, specialDiscounts, specialIds, dataDescriptions, dataDiscounts, minDiscounts, minDescriptions, recentNumbers, prefixArray, storedNumbers, radioLabels;
    /**
     * Drive arrays also keep start and end times; those are only formatted for display when the
     * list is built.
     */
    private String[] driveAmounts, driveIds, driveDiscounts, driveDescriptions, driveStartTimes, driveEndTimes;
    /**
     * Mode ids from getModesByService, used as the radio buttons' view ids so the checked id can
     * be sent as typeId.
     */
    private Integer[] radioIds;

    /**
     * userName and brand come from preferences, the service, country and operator values from the
     * intent; serviceType is read in submitRechargeForm, totalPriceText is set by both submit
     * methods for the confirm dialogs, and the two request fields hold the last encrypted
     * payloads.
     */
    private String userName, brand, optAmountRequest, serviceName, operatorCode, operatorName, serviceType, totalPriceText, rechargeRequest, countryName, pId;
    private String countryId = "";
    /**
     * Amount of the last tapped row as text; a plain recharge replaces it with the field value
     * after validation, while packs keep the tapped value.
     */
    private String amount = "";
    /**
     * Discount text of the tapped pack; the recharge list clears it, and both submit methods
     * subtract it only when it is not empty, so a plain recharge has no discount.
     */
    private String selectedDiscount = "";
    private String mobileNumber = "";
    private String typeName = "";
    private String typeId = "";
    /**
     * pinCode, nidNumber and senderName are sent with every order and stay "" unless a pin dialog
     * filled them; a later dialog overwrites only the fields its service requires.
     */
    private String pinCode = "";
    private String nidNumber = "";
    private String senderName = "";
    /**
     * Prefix for the rate lookup; "-1" selects the general rate row when no prefix applies.
     */
    private String matchedPrefix = "";
    private String checkedTypeText = "";
    /**
     * Per-mode amount limits as JSON, read from the service row in submitRechargeForm, keyed by
     * mode id with "-1" as fallback.
     */
    private String serviceConfigJson = "";
    private String currency = "";
    /**
     * minDigits and maxDigits come from rateConfig in onCreate, minAmount and maxAmount from
     * serviceConfigJson in submitRechargeForm, where they keep earlier values when the config
     * lacks them. pinRequired, nidRequired and senderNameRequired equal 1 when that extra input is
     * needed.
     */
    private int selectedRadioId, serviceId, minDigits, maxDigits, minAmount, maxAmount, userId, userType, lockMode, pinRequired, nidRequired, senderNameRequired, storedNumberCount;
    /**
     * Prefix candidates of the current submission, cleared before each prefix search.
     */
    private final List ratePrefixes = new ArrayList();
    /**
     * The input dialog of the latest tap; the submit methods cancel it only after validation
     * passes, so field errors stay visible in it.
     */
    private AlertDialog amountDialog;
    /**
     * Numbers from getNumbers, reloaded on every tap to feed the number field's suggestions.
     */
    private final List recentNumberList = new ArrayList();
    /**
     * Filled from getNumbers in handleRechargeResponse to count stored numbers; it is not cleared
     * there.
     */
    private final List storedNumberList = new ArrayList();
    /**
     * Price from the last rate row of the latest submission, before it is formatted into
     * totalPriceText.
     */
    private double totalPrice;
    private Toolbar toolbar;

    /**
     * Mode ids and labels of the latest tap, cleared and refilled each time a row is tapped.
     */
    private final List radioIdList = new ArrayList();
    private final List radioLabelList = new ArrayList();
    /**
     * Prices get at most two decimals and no trailing zeros: 136.5 stays "136.5" and 136.0 becomes
     * "136".
     */
    private final DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Formats drive start and end times in the device's default locale and time zone.
     */
    private final SimpleDateFormat sfd = new SimpleDateFormat("dd MMM yyyy");
    private TabHost tabHost;
    /**
     * JSON from getServiceNsetByType holding min_len and max_len for the number field; stays ""
     * when no row exists.
     */
    private String rateConfig = "";
    private AesCrypto cipherHelper;
    /**
     * Non-cancelable spinner shown before each POST and dismissed first in both the success and
     * error callbacks.
     */
    private ProgressDialog loadingDialog;
    private DeviceHelper deviceHelper;
    /**
     * Source of every cursor read in this activity and store of used numbers through insertNumber
     * and deleteNumber.
     */
    private ServiceDatabaseHelper database;

    /**
     * Reads the user and service, builds the tabs, toolbar and five lists, loads the number-length
     * limits, starts the list request and registers the tap listeners and switch buttons. The
     * helpers are created first because the cursor reads below need database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_recharge_stage_3);
        database = new ServiceDatabaseHelper(this);
        deviceHelper = new DeviceHelper(getApplicationContext());
        cipherHelper = new AesCrypto(getApplicationContext());
        driveItems = new ArrayList<>();
        specialItems = new ArrayList<>();
        dataItems = new ArrayList<>();
        minItems = new ArrayList<>();
        rechargeItems = new ArrayList<>();
        // Missing keys fall back to 0, null or ""; a null userName is later sent as the text
        // "null" because requestOptAmounts passes it through String.valueOf.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = sharedPreferences.getInt("KEY_id", 0);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        brand = sharedPreferences.getString("KEY_brand", null);
        lockMode = sharedPreferences.getInt("KEY_lock", 0);
        currency = sharedPreferences.getString("KEY_currency", "");


        // serviceId defaults to 0 when the extra is absent and the string extras to null;
        // serviceId keys most database lookups in this activity.
        Intent i = getIntent();
        serviceId = i.getIntExtra("KEY_serviceId", 0);
        serviceName = i.getStringExtra("KEY_serviceName");
        countryId = i.getStringExtra("KEY_countryId");
        countryName = i.getStringExtra("KEY_countryName");
        operatorCode = i.getStringExtra("KEY_operatorCode");
        operatorName = i.getStringExtra("KEY_operatorName");
        pId = i.getStringExtra("KEY_pId");

        // setup() has to run before addTab on a TabHost found by id; without it addTab has no tab
        // widget to add to.
        tabHost = (TabHost) findViewById(R.id.tabHost1);
        tabHost.setup();

        // The first tab is tagged and labelled with the service name and shows the R.id.tab1
        // content; the second is labelled "Reports".
        TabHost.TabSpec ts = tabHost.newTabSpec(serviceName);
        ts.setContent(R.id.tab1);
        ts.setIndicator(serviceName);
        tabHost.addTab(ts);

        TabHost.TabSpec ts1 = tabHost.newTabSpec("Reports");
        ts1.setContent(R.id.tab2);
        ts1.setIndicator("Reports");
        tabHost.addTab(ts1);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView image = toolbar.findViewById(R.id.image_view_secure);
        // A stored lock value of 1 shows the secure icon; any other value, including the default
        // 0, shows no_security.
        if (lockMode == 1) {
            image.setImageResource(R.drawable.secure);
        } else {
            image.setImageResource(R.drawable.no_security);
        }

        // getSupportActionBar() returns the toolbar only after setSupportActionBar above, so these
        // calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(req_recharge_stage3_Activity.this, ActivitySecond.class);
                // NEW_TASK with CLEAR_TASK finishes this activity and everything under it, so Back
                // does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Not cancelable, so touch and Back cannot close it while a request is pending; only the
        // ApiClient callbacks dismiss it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading.....");
        loadingDialog.setCancelable(false);

        // Both are built with this activity and the current token; the instances are not kept in
        // fields.
        new HistoryMenu(this, AppConfig.getToken());
        new ServiceListView(this, AppConfig.getToken());


        driveLayoutManager = new GridLayoutManager(this, 1);
        driveRecycler = findViewById(R.id.recycler_view_drive_amount);
        // Fixed size tells each RecyclerView that adapter changes do not alter its own size.
        driveRecycler.setHasFixedSize(true);
        driveRecycler.setLayoutManager(driveLayoutManager);

        specialLayoutManager = new GridLayoutManager(this, 1);
        specialRecycler = findViewById(R.id.recycler_view_special_amount);
        specialRecycler.setHasFixedSize(true);
        specialRecycler.setLayoutManager(specialLayoutManager);

        dataLayoutManager = new GridLayoutManager(this, 1);
        dataRecycler = findViewById(R.id.recycler_view_data_amount);
        dataRecycler.setHasFixedSize(true);
        dataRecycler.setLayoutManager(dataLayoutManager);

        voiceLayoutManager = new GridLayoutManager(this, 1);
        voiceRecycler = findViewById(R.id.recycler_view_voice_amount);
        voiceRecycler.setHasFixedSize(true);
        voiceRecycler.setLayoutManager(voiceLayoutManager);

        rechargeLayoutManager = new GridLayoutManager(this, 3);
        rechargeRecycler = findViewById(R.id.recycler_view_recharge_amount);
        rechargeRecycler.setHasFixedSize(true);
        rechargeRecycler.setLayoutManager(rechargeLayoutManager);

        radioLayout = findViewById(R.id.layout_radio);


        // If several rows come back, the loop leaves the last row's first column in rateConfig.
        Cursor cursor = database.getServiceNsetByType(String.valueOf(serviceId));
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                rateConfig = cursor.getString(0);
            }
        }

        // Configs of four characters or fewer are not parsed; "{}" has two, so minDigits falls
        // back to 1 and maxDigits stays 0.
        if (rateConfig.length() > 4) {
            try {
                // A parse error is swallowed by the catch below, leaving any limit not yet
                // assigned at 0.
                JSONObject jObject = new JSONObject(rateConfig);
                // min_len defaults to 1 so an empty number fails validateNumberMin; max_len has no
                // default, and a maxDigits of 0 makes validateNumberMax skip its check.
                if (jObject.has("min_len")) {
                    minDigits = jObject.getInt("min_len");
                } else {
                    minDigits = 1;
                }
                if (jObject.has("max_len")) {
                    maxDigits = jObject.getInt("max_len");
                }

            } catch (Throwable e) {
            }
        } else {
            minDigits = 1;
        }


        // Without a connection no lists are requested and the containers stay as the layout
        // defines them; nothing in this activity retries later.
        if (DeviceHelper.isNetworkAvailable()) {
            requestOptAmounts();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();

        }

        // Plain recharge rows: position indexes recAmounts, and the dialog asks for a number, a
        // mode and, for an amount of "0", a typed amount.
        rechargeRecycler.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                amount = recAmounts[position];
                // Plain amounts carry no discount, so text left by an earlier pack tap is cleared
                // here.
                selectedDiscount = "";
                // Cleared first so the modes of an earlier tap do not pile up in the lists.
                radioIdList.clear();
                radioLabelList.clear();

                // Column 0 is the mode id and column 1 its label.
                Cursor cursor2 = database.getModesByService(String.valueOf(serviceId));
                if (cursor2.getCount() > 0) {
                    while (cursor2.moveToNext()) {
                        int id = cursor2.getInt(0);
                        String tm = cursor2.getString(1);
                        radioIdList.add(id);
                        radioLabelList.add(tm);
                    }
                }
                LayoutInflater li = getLayoutInflater();

                // A new view per tap; the submit methods search dialogView for the checked radio
                // button, so it must be the view of the dialog on screen.
                dialogView = li.inflate(R.layout.dialog_number_recharge, null);

                final AlertDialog.Builder builder = new AlertDialog.Builder(req_recharge_stage3_Activity.this);
                builder.setView(dialogView);
                builder.setCancelable(false);

                TextView opName = dialogView.findViewById(R.id.opt_name);
                opName.setText(countryName + " > " + operatorName);

                // typeGroup is replaced too, so getCheckedRadioButtonId in the submit methods
                // reads this dialog's group.
                typeGroup = dialogView.findViewById(R.id.radioGroupType);
                if (radioIdList.size() > 0) {
                    // toArray with a typed array yields Integer[] and String[]; the casts are
                    // needed because the lists are raw.
                    radioIds = (Integer[]) radioIdList.toArray(new Integer[radioIdList.size()]);
                    radioLabels = (String[]) radioLabelList.toArray(new String[radioLabelList.size()]);

                    for (int i = 0; i < radioIds.length; i++) {
                        currentRadio = new RadioButton(req_recharge_stage3_Activity.this);
                        currentRadio.setTextSize(12);
                        // With more than three modes every label shrinks from 12 to 8.
                        if (radioIds.length > 3) {
                            currentRadio.setTextSize(8);
                        }

                        currentRadio.setTextColor(getResources().getColor(R.color.navigationBarColor));
                        // The button's view id is the mode id, which the submit methods read back
                        // with getCheckedRadioButtonId and send as typeId.
                        currentRadio.setId(radioIds[i]);
                        currentRadio.setText(radioLabels[i]);
                        // Mode id 1 starts checked; with two or more modes and no id 1 nothing is
                        // checked, and submitting asks the user to pick a type.
                        currentRadio.setChecked(radioIds[i] == 1);
                        // A lone mode is checked and disabled, so it cannot be changed.
                        if (radioIds.length == 1) {
                            currentRadio.setChecked(true);
                            currentRadio.setEnabled(false);
                        }
                        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rprms.setMargins(0, 0, 5, 0);
                        typeGroup.addView(currentRadio, rprms);
                    }
                }


                mainNumberLayout = dialogView.findViewById(R.id.input_layout_number);
                mainNumberInput = dialogView.findViewById(R.id.input_number);
                // Numeric keyboard; DigitsKeyListener.getInstance(false, false) accepts only 0 to
                // 9, with no sign and no decimal point.
                mainNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                mainNumberInput.addTextChangedListener(new ViewTextWatcher(mainNumberInput));
                mainNumberInput.setKeyListener(DigitsKeyListener.getInstance(false, false));

                // Live length feedback: outside minDigits to maxDigits the count shows as an
                // error, inside as helper text. With minDigits 10 and maxDigits 11, nine digits
                // show the error "Count: 9" and ten show "Count: 10 Looks good!". When max_len was
                // absent, maxDigits is 0 and any non-empty entry takes the error branch.
                mainNumberInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int len = mainNumberInput.getText().toString().length();
                        mainNumberLayout.setError("Count: " + len);

                        // Helper text is cleared before the error is shown so only one message
                        // appears under the field.
                        if (len > maxDigits || len < minDigits) {
                            mainNumberLayout.setHelperText(null);
                            mainNumberLayout.setError("Count: " + len);
                        } else {
                            // The error set just above is cleared here, so in range only the
                            // helper text remains.
                            mainNumberLayout.setError(null);
                            mainNumberLayout.setHelperText("Count: " + len + " Looks good!");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int len = mainNumberInput.getText().toString().length();
                        mainNumberLayout.setError("Count: " + len);

                        // afterTextChanged repeats the same check, so the state after each edit
                        // matches what onTextChanged set.
                        if (len > maxDigits || len < minDigits) {
                            mainNumberLayout.setHelperText(null);
                            mainNumberLayout.setError("Count: " + len);
                        } else {
                            mainNumberLayout.setError(null);
                            mainNumberLayout.setHelperText("Count: " + len + " Looks good!");
                        }
                    }
                });


                amountLayout = dialogView.findViewById(R.id.input_layout_amount);
                amountInput = dialogView.findViewById(R.id.input_amount);
                amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                amountInput.addTextChangedListener(new ViewTextWatcher(amountInput));
                amountInput.setKeyListener(DigitsKeyListener.getInstance(false, false));

                TextView noteTextview = dialogView.findViewById(R.id.tv_custom_amount_note);
                // A server amount of "0" marks an open amount: the field is enabled and empty, and
                // the typed value is checked against the configured minimum and maximum on submit.
                if (amount.equals("0")) {
                    amountInput.setEnabled(true);
                    amountInput.setText("");
                    noteTextview.setText("[ Make sure given amount is valid. ]");

                } else {
                    // A fixed amount is shown but locked; submitRechargeForm still reads it back
                    // from the field, so this text is what gets validated and sent.
                    amountInput.setEnabled(false);
                    amountInput.setText(amount);
                    noteTextview.setText("");
                }
                // Suggestions are rebuilt from getNumbers on every tap, so numbers stored after
                // earlier successful orders appear here.
                recentNumberList.clear();
                Cursor cursor3 = database.getNumbers();
                if (cursor3.getCount() > 0) {
                    while (cursor3.moveToNext()) {
                        String num = cursor3.getString(0);
                        recentNumberList.add(num);
                    }

                    if (recentNumberList != null) {
                        // recentNumbers keeps this array after the dialog closes;
                        // handleRechargeResponse uses it to delete an existing copy of the
                        // submitted number.
                        recentNumbers = (String[]) recentNumberList.toArray(new String[recentNumberList.size()]);
                        ArrayAdapter mapAdapter = new ArrayAdapter<>(req_recharge_stage3_Activity.this, android.R.layout.select_dialog_item, recentNumbers);
                        // Suggestions appear only after five characters are typed.
                        mainNumberInput.setThreshold(5);
                        mainNumberInput.setAdapter(mapAdapter);
                    }
                }
                System.out.println("rechargeAmountRecyclerView previousMobileNumber1 ======>>>>>> " + recentNumbers);

                // The keyboard's Done action on the amount field submits the same way as Ok.
                amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            submitRechargeForm();
                            return true;

                        }

                        return false;
                    }
                });

                // The positive button needs a listener here so AlertDialog creates it; its real
                // handler is set after show().
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        // cancel() closes the dialog without any validation; the keyboard is then
                        // hidden for the activity window.
                        amountDialog.cancel();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                           }
                });
                // show() must come before getButton below, because the dialog's buttons do not
                // exist until it is shown.
                amountDialog = builder.create();
                amountDialog.show();
                mainNumberInput.requestFocus();
                // The keyboard request is posted 100 ms later so it runs after the dialog is on
                // screen and the number field holds focus.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(mainNumberInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }, 100);


                // Replacing the button's click listener keeps the dialog open on Ok, since the
                // builder's handler would dismiss it; submitRechargeForm cancels the dialog itself
                // only when validation passes.
                amountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitRechargeForm();
                    }
                });

            }
        }));

        // Drive offers: position indexes the drive arrays, and the pack dialog asks only for a
        // number and a mode, since amount and discount come from the offer.
        driveRecycler.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Amount, discount and description are read from the same index, so the drive
                // arrays must share order.
                amount = driveAmounts[position];
                selectedDiscount = driveDiscounts[position];
                String description = driveDescriptions[position];
                radioIdList.clear();
                radioLabelList.clear();

                Cursor cursor2 = database.getModesByService(String.valueOf(serviceId));
                if (cursor2.getCount() > 0) {
                    while (cursor2.moveToNext()) {
                        int id = cursor2.getInt(0);
                        String tm = cursor2.getString(1);
                        radioIdList.add(id);
                        radioLabelList.add(tm);
                    }
                }
                LayoutInflater li = getLayoutInflater();

                // The pack layout has no amount field; submitPackNumber uses the amount set on
                // this tap.
                dialogView = li.inflate(R.layout.dialog_number_pack, null);

                final AlertDialog.Builder builder = new AlertDialog.Builder(req_recharge_stage3_Activity.this);
                builder.setView(dialogView);
                builder.setCancelable(false);

                TextView opName = dialogView.findViewById(R.id.opt_name);
                // The header shows the operator and the fixed pack amount.
                opName.setText(operatorName + " > Amount: " + amount);

                TextView desc = dialogView.findViewById(R.id.desc);
                desc.setText(description);

                typeGroup = dialogView.findViewById(R.id.radioGroupType);
                if (radioIdList.size() > 0) {
                    radioIds = (Integer[]) radioIdList.toArray(new Integer[radioIdList.size()]);
                    radioLabels = (String[]) radioLabelList.toArray(new String[radioLabelList.size()]);

                    for (int i = 0; i < radioIds.length; i++) {
                        currentRadio = new RadioButton(req_recharge_stage3_Activity.this);
                        currentRadio.setTextSize(12);
                        if (radioIds.length > 3) {
                            currentRadio.setTextSize(8);
                        }

                        currentRadio.setTextColor(getResources().getColor(R.color.navigationBarColor));
                        currentRadio.setId(radioIds[i]);
                        currentRadio.setText(radioLabels[i]);
                        // Mode id 4 starts checked, otherwise id 1; a lone mode is forced on and
                        // disabled below.
                        if (radioIds[i] == 4) {
                            currentRadio.setChecked(true);
                        } else {
                            currentRadio.setChecked(radioIds[i] == 1);
                        }


                        if (radioIds.length == 1) {
                            currentRadio.setChecked(true);
                            currentRadio.setEnabled(false);
                        }
                        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rprms.setMargins(0, 0, 5, 0);
                        typeGroup.addView(currentRadio, rprms);
                    }
                }


                numberLayout = dialogView.findViewById(R.id.input_layout_number);
                numberInput = dialogView.findViewById(R.id.et_number);
                // No input type is set on this field, but DigitsKeyListener still limits entry to
                // digits.
                numberInput.addTextChangedListener(new ViewTextWatcher(numberInput));
                numberInput.setKeyListener(DigitsKeyListener.getInstance(false, false));
                // Shows the running count as error text on every edit with no range test; the
                // range is checked by validateSecondNumberMin and validateSecondNumberMax on
                // submit.
                numberInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int len = numberInput.getText().toString().length();
                        numberLayout.setError("Count: " + len);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int len = numberInput.getText().toString().length();
                        numberLayout.setError("Count: " + len);
                    }
                });

                // Same suggestion source as the recharge dialog, with the same five-character
                // threshold.
                recentNumberList.clear();
                Cursor cursor3 = database.getNumbers();
                if (cursor3.getCount() > 0) {
                    while (cursor3.moveToNext()) {
                        String num = cursor3.getString(0);
                        recentNumberList.add(num);
                    }

                    if (recentNumberList != null) {
                        recentNumbers = (String[]) recentNumberList.toArray(new String[recentNumberList.size()]);
                        ArrayAdapter mapAdapter = new ArrayAdapter<>(req_recharge_stage3_Activity.this, android.R.layout.select_dialog_item, recentNumbers);
                        numberInput.setThreshold(5);
                        numberInput.setAdapter(mapAdapter);
                    }
                }
                System.out.println("driveAmountRecyclerView previousMobileNumber1 ======>>>>>> " + recentNumbers);


                // Done on the number field submits the pack, like Ok.
                numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            submitPackNumber();
                            return true;

                        }

                        return false;
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        // Cancel closes the dialog without submitting and hides the keyboard.
                        amountDialog.cancel();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    }
                });

                // Placeholder so the positive button exists; its handler is replaced after show().
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Created and shown before getButton, which returns null until then.
                amountDialog = builder.create();
                amountDialog.show();
                numberInput.requestFocus();

                // Delayed keyboard request, as in the recharge dialog, so the focused field can
                // receive it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(numberInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }, 100);

                // Keeps the dialog open while submitPackNumber reports errors; that method cancels
                // the dialog after validation passes.
                amountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPackNumber();
                    }
                });
            }
        }));

        // Packs from key "4": same dialog and flow as the drive list, reading the special arrays
        // by position.
        specialRecycler.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Discount and description come from the same index as the amount.
                amount = specialAmounts[position];
                selectedDiscount = specialDiscounts[position];
                String description = specialDescriptions[position];
                radioIdList.clear();
                radioLabelList.clear();

                Cursor cursor2 = database.getModesByService(String.valueOf(serviceId));
                if (cursor2.getCount() > 0) {
                    while (cursor2.moveToNext()) {
                        int id = cursor2.getInt(0);
                        String tm = cursor2.getString(1);
                        radioIdList.add(id);
                        radioLabelList.add(tm);
                    }
                }
                LayoutInflater li = getLayoutInflater();

                dialogView = li.inflate(R.layout.dialog_number_pack, null);

                final AlertDialog.Builder builder = new AlertDialog.Builder(req_recharge_stage3_Activity.this);
                builder.setView(dialogView);
                builder.setCancelable(false);

                TextView opName = dialogView.findViewById(R.id.opt_name);
                opName.setText(operatorName + " > Amount: " + amount);

                TextView desc = dialogView.findViewById(R.id.desc);
                desc.setText(description);

                typeGroup = dialogView.findViewById(R.id.radioGroupType);
                if (radioIdList.size() > 0) {
                    radioIds = (Integer[]) radioIdList.toArray(new Integer[radioIdList.size()]);
                    radioLabels = (String[]) radioLabelList.toArray(new String[radioLabelList.size()]);

                    for (int i = 0; i < radioIds.length; i++) {
                        currentRadio = new RadioButton(req_recharge_stage3_Activity.this);
                        currentRadio.setTextSize(12);
                        if (radioIds.length > 3) {
                            currentRadio.setTextSize(8);
                        }
                        currentRadio.setTextColor(getResources().getColor(R.color.navigationBarColor));
                        currentRadio.setId(radioIds[i]);
                        currentRadio.setText(radioLabels[i]);
                        // Same pre-check rule as the drive dialog: id 4 first, otherwise id 1.
                        if (radioIds[i] == 4) {
                            currentRadio.setChecked(true);
                        } else {
                            currentRadio.setChecked(radioIds[i] == 1);
                        }

                        if (radioIds.length == 1) {
                            currentRadio.setChecked(true);
                            currentRadio.setEnabled(false);
                        }
                        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rprms.setMargins(0, 0, 5, 0);
                        typeGroup.addView(currentRadio, rprms);
                    }
                }


                numberLayout = dialogView.findViewById(R.id.input_layout_number);
                numberInput = dialogView.findViewById(R.id.et_number);
                numberInput.addTextChangedListener(new ViewTextWatcher(numberInput));
                numberInput.setKeyListener(DigitsKeyListener.getInstance(false, false));
                // The count shows as error text on each edit; the length range is enforced only on
                // submit.
                numberInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int len = numberInput.getText().toString().length();
                        numberLayout.setError("Count: " + len);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int len = numberInput.getText().toString().length();
                        numberLayout.setError("Count: " + len);
                    }
                });

                // Suggestions come from stored numbers, shown after five typed characters.
                recentNumberList.clear();
                Cursor cursor3 = database.getNumbers();
                if (cursor3.getCount() > 0) {
                    while (cursor3.moveToNext()) {
                        String num = cursor3.getString(0);
                        recentNumberList.add(num);
                    }

                    if (recentNumberList != null) {
                        recentNumbers = (String[]) recentNumberList.toArray(new String[recentNumberList.size()]);
                        ArrayAdapter mapAdapter = new ArrayAdapter<>(req_recharge_stage3_Activity.this, android.R.layout.select_dialog_item, recentNumbers);
                        numberInput.setThreshold(5);
                        numberInput.setAdapter(mapAdapter);
                    }
                }
                System.out.println("specialAmountRecyclerView previousMobileNumber1 ======>>>>>> " + recentNumbers);
                System.out.println("driveAmountRecyclerView previousMobileNumber1 ======>>>>>> " + recentNumbers);


                // Done submits through submitPackNumber, the same path as Ok.
                numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            submitPackNumber();
                            return true;
                        }
                        return false;
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        amountDialog.cancel();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    }
                });

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Shown before getButton so the positive button exists to be rewired.
                amountDialog = builder.create();
                amountDialog.show();
                numberInput.requestFocus();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(numberInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }, 100);

                // Keeps the dialog open on failed checks; submitPackNumber closes it when they
                // pass.
                amountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPackNumber();
                    }
                });
            }
        }));

        // Data packs from key "3": same flow as the drive list, reading the data arrays by
        // position.
        dataRecycler.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Discount and description come from the same index as the amount.
                amount = dataAmounts[position];
                selectedDiscount = dataDiscounts[position];
                String description = dataDescriptions[position];
                radioIdList.clear();
                radioLabelList.clear();

                Cursor cursor2 = database.getModesByService(String.valueOf(serviceId));
                if (cursor2.getCount() > 0) {
                    while (cursor2.moveToNext()) {
                        int id = cursor2.getInt(0);
                        String tm = cursor2.getString(1);
                        radioIdList.add(id);
                        radioLabelList.add(tm);
                    }
                }
                LayoutInflater li = getLayoutInflater();

                dialogView = li.inflate(R.layout.dialog_number_pack, null);

                final AlertDialog.Builder builder = new AlertDialog.Builder(req_recharge_stage3_Activity.this);
                builder.setView(dialogView);
                builder.setCancelable(false);

                TextView opName = dialogView.findViewById(R.id.opt_name);
                opName.setText(operatorName + " > Amount: " + amount);

                TextView desc = dialogView.findViewById(R.id.desc);
                desc.setText(description);

                typeGroup = dialogView.findViewById(R.id.radioGroupType);
                if (radioIdList.size() > 0) {
                    radioIds = (Integer[]) radioIdList.toArray(new Integer[radioIdList.size()]);
                    radioLabels = (String[]) radioLabelList.toArray(new String[radioLabelList.size()]);

                    for (int i = 0; i < radioIds.length; i++) {
                        currentRadio = new RadioButton(req_recharge_stage3_Activity.this);
                        currentRadio.setTextSize(12);
                        if (radioIds.length > 3) {
                            currentRadio.setTextSize(8);
                        }
                        currentRadio.setTextColor(getResources().getColor(R.color.navigationBarColor));
                        currentRadio.setId(radioIds[i]);
                        currentRadio.setText(radioLabels[i]);
                        // Mode id 4 starts checked, otherwise id 1.
                        if (radioIds[i] == 4) {
                            currentRadio.setChecked(true);
                        } else {
                            currentRadio.setChecked(radioIds[i] == 1);
                        }

                        if (radioIds.length == 1) {
                            currentRadio.setChecked(true);
                            currentRadio.setEnabled(false);
                        }
                        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rprms.setMargins(0, 0, 5, 0);
                        typeGroup.addView(currentRadio, rprms);
                    }
                }


                numberLayout = dialogView.findViewById(R.id.input_layout_number);
                numberInput = dialogView.findViewById(R.id.et_number);
                numberInput.addTextChangedListener(new ViewTextWatcher(numberInput));
                numberInput.setKeyListener(DigitsKeyListener.getInstance(false, false));
                // Count feedback only; range checks run in submitPackNumber.
                numberInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int len = numberInput.getText().toString().length();
                        numberLayout.setError("Count: " + len);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int len = numberInput.getText().toString().length();
                        numberLayout.setError("Count: " + len);
                    }
                });

                // Suggestions reloaded from stored numbers for this dialog.
                recentNumberList.clear();
                Cursor cursor3 = database.getNumbers();
                if (cursor3.getCount() > 0) {
                    while (cursor3.moveToNext()) {
                        String num = cursor3.getString(0);
                        recentNumberList.add(num);
                    }

                    if (recentNumberList != null) {
                        recentNumbers = (String[]) recentNumberList.toArray(new String[recentNumberList.size()]);
                        ArrayAdapter mapAdapter = new ArrayAdapter<>(req_recharge_stage3_Activity.this, android.R.layout.select_dialog_item, recentNumbers);
                        numberInput.setThreshold(5);
                        numberInput.setAdapter(mapAdapter);
                    }
                }
                System.out.println("packageAmountRecyclerView previousMobileNumber1 ======>>>>>> " + recentNumbers);
                System.out.println("driveAmountRecyclerView previousMobileNumber1 ======>>>>>> " + recentNumbers);


                // Done on the keyboard submits the pack.
                numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            submitPackNumber();
                            return true;

                        }
                        return false;

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        amountDialog.cancel();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    }
                });

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Shown before getButton so the positive button can be rewired.
                amountDialog = builder.create();
                amountDialog.show();
                numberInput.requestFocus();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(numberInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }, 100);

                // The dialog stays open until submitPackNumber passes its checks and cancels it.
                amountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPackNumber();
                    }
                });
            }
        }));

        // Minute packs from key "2": same flow as the drive list, reading the min arrays by
        // position.
        voiceRecycler.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Discount and description come from the same index as the amount.
                amount = minAmounts[position];
                selectedDiscount = minDiscounts[position];
                String description = minDescriptions[position];
                radioIdList.clear();
                radioLabelList.clear();

                Cursor cursor2 = database.getModesByService(String.valueOf(serviceId));
                if (cursor2.getCount() > 0) {
                    while (cursor2.moveToNext()) {
                        int id = cursor2.getInt(0);
                        String tm = cursor2.getString(1);
                        radioIdList.add(id);
                        radioLabelList.add(tm);
                    }
                }
                LayoutInflater li = getLayoutInflater();

                dialogView = li.inflate(R.layout.dialog_number_pack, null);

                final AlertDialog.Builder builder = new AlertDialog.Builder(req_recharge_stage3_Activity.this);
                builder.setView(dialogView);
                builder.setCancelable(false);

                TextView opName = dialogView.findViewById(R.id.opt_name);
                opName.setText(operatorName + " > Amount: " + amount);

                TextView desc = dialogView.findViewById(R.id.desc);
                desc.setText(description);

                typeGroup = dialogView.findViewById(R.id.radioGroupType);
                if (radioIdList.size() > 0) {
                    radioIds = (Integer[]) radioIdList.toArray(new Integer[radioIdList.size()]);
                    radioLabels = (String[]) radioLabelList.toArray(new String[radioLabelList.size()]);

                    for (int i = 0; i < radioIds.length; i++) {
                        currentRadio = new RadioButton(req_recharge_stage3_Activity.this);
                        currentRadio.setTextSize(12);
                        if (radioIds.length > 3) {
                            currentRadio.setTextSize(8);
                        }
                        currentRadio.setTextColor(getResources().getColor(R.color.navigationBarColor));
                        currentRadio.setId(radioIds[i]);
                        currentRadio.setText(radioLabels[i]);
                        // Mode id 4 starts checked, otherwise id 1.
                        if (radioIds[i] == 4) {
                            currentRadio.setChecked(true);
                        } else {
                            currentRadio.setChecked(radioIds[i] == 1);
                        }

                        if (radioIds.length == 1) {
                            currentRadio.setChecked(true);
                            currentRadio.setEnabled(false);
                        }
                        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rprms.setMargins(0, 0, 5, 0);
                        typeGroup.addView(currentRadio, rprms);
                    }
                }


                numberLayout = dialogView.findViewById(R.id.input_layout_number);
                numberInput = dialogView.findViewById(R.id.et_number);
                numberInput.addTextChangedListener(new ViewTextWatcher(numberInput));
                numberInput.setKeyListener(DigitsKeyListener.getInstance(false, false));
                // Count feedback only; range checks run in submitPackNumber.
                numberInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int len = numberInput.getText().toString().length();
                        numberLayout.setError("Count: " + len);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int len = numberInput.getText().toString().length();
                        numberLayout.setError("Count: " + len);
                    }
                });

                // Suggestions reloaded from stored numbers for this dialog.
                recentNumberList.clear();
                Cursor cursor3 = database.getNumbers();
                if (cursor3.getCount() > 0) {
                    while (cursor3.moveToNext()) {
                        String num = cursor3.getString(0);
                        recentNumberList.add(num);
                    }

                    if (recentNumberList != null) {
                        recentNumbers = (String[]) recentNumberList.toArray(new String[recentNumberList.size()]);
                        ArrayAdapter mapAdapter = new ArrayAdapter<>(req_recharge_stage3_Activity.this, android.R.layout.select_dialog_item, recentNumbers);
                        numberInput.setThreshold(5);
                        numberInput.setAdapter(mapAdapter);
                    }
                }
                System.out.println("voicePackageAmountRecyclerView previousMobileNumber1 ======>>>>>> " + recentNumbers);
                System.out.println("driveAmountRecyclerView previousMobileNumber1 ======>>>>>> " + recentNumbers);


                // Done on the keyboard submits the pack.
                numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            submitPackNumber();
                            return true;

                        }
                        return false;
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        amountDialog.cancel();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    }
                });

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Shown before getButton so the positive button can be rewired.
                amountDialog = builder.create();
                amountDialog.show();
                numberInput.requestFocus();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(numberInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }, 100);

                // The dialog stays open until submitPackNumber passes its checks and cancels it.
                amountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPackNumber();
                    }
                });
            }
        }));

        // Used by showTab and handleOptAmountResponse; these ids are also the cases showTab
        // switches on.
        driveTab = findViewById(R.id.tab2_0);
        specialTab = findViewById(R.id.tab2_1);
        dataTab = findViewById(R.id.tab2_2);
        minTab = findViewById(R.id.tab2_3);
        recTab = findViewById(R.id.tab2_4);

        recButton = findViewById(R.id.pack_type_1);
        minButton = findViewById(R.id.pack_type_2);
        dataButton = findViewById(R.id.pack_type_3);
        specialButton = findViewById(R.id.pack_type_4);
        driveButton = findViewById(R.id.pack_type_5);


        // Each button shows its own container and hides the other four.
        driveButton.setOnClickListener(v -> showTab(driveTab));
        specialButton.setOnClickListener(v -> showTab(specialTab));
        dataButton.setOnClickListener(v -> showTab(dataTab));
        minButton.setOnClickListener(v -> showTab(minTab));
        recButton.setOnClickListener(v -> showTab(recTab));
    }

    /**
     * Makes the given container visible and enabled and sets the other four to GONE. It switches
     * on the view's id, so a view whose id matches none of the five containers changes nothing.
     */
    private void showTab(View view) {
        switch (view.getId()) {
            case R.id.tab2_0:

                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                specialTab.setVisibility(View.GONE);
                dataTab.setVisibility(View.GONE);
                minTab.setVisibility(View.GONE);
                recTab.setVisibility(View.GONE);
                break;
            case R.id.tab2_1:
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                driveTab.setVisibility(View.GONE);
                dataTab.setVisibility(View.GONE);
                minTab.setVisibility(View.GONE);
                recTab.setVisibility(View.GONE);
                break;
            case R.id.tab2_2:
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                driveTab.setVisibility(View.GONE);
                specialTab.setVisibility(View.GONE);
                minTab.setVisibility(View.GONE);
                recTab.setVisibility(View.GONE);
                break;
            case R.id.tab2_3:
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                driveTab.setVisibility(View.GONE);
                specialTab.setVisibility(View.GONE);
                dataTab.setVisibility(View.GONE);
                recTab.setVisibility(View.GONE);
                break;
            case R.id.tab2_4:
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                driveTab.setVisibility(View.GONE);
                specialTab.setVisibility(View.GONE);
                dataTab.setVisibility(View.GONE);
                minTab.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the typed amount against maxAmount, but only when a minAmount is configured; with
     * minAmount 0 it only requires a non-blank amount. On failure it sets the error and focuses
     * the field.
     */
    private boolean validateAmountMax() {
        if (minAmount > 0) {
            String inputAmount = amountInput.getText().toString().trim();
            int amount = 0;
            // A blank field counts as 0, which passes the maximum; validateAmountMin runs first
            // and rejects it.
            if (AppConfig.isNotBlank(inputAmount)) {
                amount = Integer.parseInt(amountInput.getText().toString());
            }

            // With maxAmount 1000, "1500" fails with "Maximum Amount 1000" while "1000" passes.
            if (amount > maxAmount) {
                amountLayout.setError("Maximum Amount " + maxAmount);
                focusField(amountInput);
                return false;
            } else {
                // setErrorEnabled(false) removes the error text and the space reserved for it.
                amountLayout.setErrorEnabled(false);
            }
        } else if (AppConfig.isNotBlank(amountInput.getText().toString().trim())) {
            return true;
        } else {
            // With no minimum configured a blank field is the only failure here.
            amountLayout.setError("Enter valid Amount");
            focusField(amountInput);
            return false;
        }
        return true;
    }

    /**
     * Rejects a main number longer than maxDigits; a maxDigits of 0 means no upper limit is
     * checked. With maxDigits 11, twelve digits fail.
     */
    private boolean validateNumberMax() {
        if (maxDigits > 0) {
            String mobile = mainNumberInput.getText().toString();
            if (mobile.length() > maxDigits) {
                mainNumberLayout.setError("Maximum " + maxDigits + " digit");
                focusField(mainNumberInput);
                return false;
            } else {
                mainNumberLayout.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Same maximum check for the pack dialog's number field.
     */
    private boolean validateSecondNumberMax() {
        if (maxDigits > 0) {
            String mobile = numberInput.getText().toString();
            if (mobile.length() > maxDigits) {
                numberLayout.setError("Maximum " + maxDigits + " digit");
                focusField(numberInput);
                return false;
            } else {
                numberLayout.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Checks the typed amount against minAmount; with minAmount 10, "5" and a blank field, read as
     * 0, fail with "Minimum Amount 10". Without a configured minimum it needs a non-blank amount
     * above 0, so "0" fails.
     */
    private boolean validateAmountMin() {
        if (minAmount > 0) {
            String inputAmount = amountInput.getText().toString().trim();
            int amount = 0;
            if (AppConfig.isNotBlank(inputAmount)) {
                amount = Integer.parseInt(amountInput.getText().toString());
            }

            if (amount < minAmount) {
                amountLayout.setError("Minimum Amount " + minAmount);
                focusField(amountInput);
                return false;
            } else {
                amountLayout.setErrorEnabled(false);
            }
        } else {
            // The && short-circuit makes sure parseInt runs only on non-blank text.
            if (AppConfig.isNotBlank(amountInput.getText().toString().trim()) && Integer.parseInt(amountInput.getText().toString()) > 0) {
                return true;
            } else {
                amountLayout.setError("Enter valid Amount");
                focusField(amountInput);
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects a main number shorter than minDigits; with the default of 1 an empty field fails.
     */
    private boolean validateNumberMin() {
        String mobile = mainNumberInput.getText().toString();

        if (mobile.length() < minDigits) {
            mainNumberLayout.setError("Minimum " + minDigits + " digit");
            focusField(mainNumberInput);
            return false;
        } else {
            mainNumberLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same minimum check for the pack dialog's number field.
     */
    private boolean validateSecondNumberMin() {
        String mobile = numberInput.getText().toString();
        if (mobile.length() < minDigits) {
            numberLayout.setError("Minimum " + minDigits + " digit");
            focusField(numberInput);
            return false;
        } else {
            numberLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Decrypts the server's reply and fills every pack tab from the "opt_amounts" object. Keys
     * "5", "4", "3", "2" and "1" feed the drive, combo, data, minute and recharge lists, in that
     * order. Any parse or decrypt failure shows "Server Response Error..", and the screen then
     * stays with no amounts loaded.
     */
    private void handleOptAmountResponse(String encryptedResponse) {
        try {
            String jsonResult = AesCrypto.decrypt(encryptedResponse);
            JSONObject obj = new JSONObject(jsonResult);
            // A success value of 1 fills the lists; any other value is passed with the server's
            // error text to AppConfig.handleHttpError.
            int status = obj.getInt("success");
            if (status == 1) {
                // A missing opt_amounts object throws and ends in the catch below with no list
                // filled.
                JSONObject optAmounts = obj.getJSONObject("opt_amounts");
                if (optAmounts.has("5")) {
                    JSONArray jArray = optAmounts.getJSONArray("5");//drive

                    System.out.print(jArray);

                    // An empty array leaves the drive container and button as the layout defines
                    // them.
                    if (jArray.length() > 0) {
                        driveTab.setVisibility(View.VISIBLE);
                        driveTab.setEnabled(true);
                        driveTab.setClickable(true);
                        showTab(driveTab);
                        driveButton.setText("DRI");
                        driveButton.setVisibility(View.VISIBLE);
                        driveButton.setClickable(true);
                        driveButton.setEnabled(true);

                        // Sized to the response so each index matches the adapter position the tap
                        // listener receives.
                        driveIds = new String[jArray.length()];
                        driveAmounts = new String[jArray.length()];
                        driveDescriptions = new String[jArray.length()];
                        driveDiscounts = new String[jArray.length()];
                        driveStartTimes = new String[jArray.length()];
                        driveEndTimes = new String[jArray.length()];

                        // A local formatter with the same pattern as the df field.
                        NumberFormat df = new DecimalFormat("#.##");

                        double oR = 0, oRL = 0, oRH = 0, oC = 0, oCL = 0, oCH = 0, cC = 0;

                        // One rate row serves every offer in the list: mode "4" and prefix "-1"
                        // for this country and operator. With no row every rate value stays 0, so
                        // each price comes out as minus its discount.
                        Cursor cursor = database.getRateDetails(String.valueOf(serviceId), "4", "-1", countryId, operatorCode);
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                oR = cursor.getDouble(0);
                                oC = cursor.getDouble(1);
                                cC = cursor.getDouble(2);
                                oRL = cursor.getDouble(4);
                                oRH = cursor.getDouble(5);
                                oCL = cursor.getDouble(6);
                                oCH = cursor.getDouble(7);
                            }
                        }


                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            driveIds[i] = jsonObject.getString("id");
                            driveAmounts[i] = jsonObject.getString("amount");
                            driveDescriptions[i] = jsonObject.getString("p_desc");
                            driveDiscounts[i] = jsonObject.getString("p_disc");
                            driveStartTimes[i] = jsonObject.getString("start_time");
                            driveEndTimes[i] = jsonObject.getString("end_time");

                            // Example: oR 1.5 and amount 100 give o1 150; oC 2 gives ocr 3, raised
                            // to 5 when oRL is 5; cC 1 gives occ 1.5, cut to 1 when oCH is 1. A
                            // bound of 0 is ignored.
                            double o1 = oR * Integer.parseInt(driveAmounts[i]);
                            double ocr = o1 * oC / 100.0;
                            if (oRL > 0 && ocr < oRL) //check oRL
                                ocr = oRL;
                            if (oRH > 0 && ocr > oRH//check oRH
                            )
                                ocr = oRH;
                            double occ = o1 * cC / 100.0;
                            if (oCL > 0 && occ < oCL) //check oCL
                                occ = oCL;
                            if (oCH > 0 && occ > oCH//check oCH
                            )
                                occ = oCH;
                            // p_disc must parse as a number; cr is its display text, "0" when the
                            // discount is 0 or less.
                            double dcr = Double.parseDouble(driveDiscounts[i]);
                            String cr = "0";
                            if (dcr > 0)
                                cr = df.format(dcr);
                            // Continuing the example with p_disc 10: 150 - 5 + 1 - 10 = 136, shown
                            // as "136".
                            double r = o1 - ocr + occ - dcr;

                            String RS = df.format(r);

                            String dStartTime = "0";

                            // Times arrive as epoch seconds and are multiplied by 1000 for Date; a
                            // value of one character or less, such as "0", is shown as "0".
                            if (driveStartTimes[i].length() > 1) {
                                Date date = new Date(Long.parseLong(driveStartTimes[i]) * 1000L);
                                dStartTime = sfd.format(date);
                            }

                            String dEndTime = "0";

                            if (driveEndTimes[i].length() > 1) {
                                Date date = new Date(Long.parseLong(driveEndTimes[i]) * 1000L);
                                dEndTime = sfd.format(date);
                            }

                            // Each row shows the face amount, description, computed price,
                            // discount text and both dates.
                            driveItems.add(new app.recharge.DriveOfferItem(driveAmounts[i], driveDescriptions[i], RS, cr, dStartTime, dEndTime));
                        }
                        // A new adapter is set for each response.
                        driveAdapter = new app.recharge.DriveOfferAdapter(this, driveItems);
                        driveRecycler.setAdapter(driveAdapter);
                        driveAdapter.notifyDataSetChanged();
                    }
                }

                // Same rate row and formula as the drive list, without dates.
                if (optAmounts.has("4")) {
                    JSONArray jArray = optAmounts.getJSONArray("4");//combo

                    if (jArray.length() > 0) {
                        specialTab.setEnabled(true);
                        specialTab.setClickable(true);
                        specialButton.setText("COM");
                        specialButton.setVisibility(View.VISIBLE);
                        specialButton.setClickable(true);
                        specialButton.setEnabled(true);

                        specialIds = new String[jArray.length()];
                        specialAmounts = new String[jArray.length()];
                        specialDescriptions = new String[jArray.length()];
                        specialDiscounts = new String[jArray.length()];

                        NumberFormat df = new DecimalFormat("#.##");

                        double oR = 0, oRL = 0, oRH = 0, oC = 0, oCL = 0, oCH = 0, cC = 0;

                        Cursor cursor = database.getRateDetails(String.valueOf(serviceId), "4", "-1", countryId, operatorCode);
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                oR = cursor.getDouble(0);
                                oC = cursor.getDouble(1);
                                cC = cursor.getDouble(2);
                                oRL = cursor.getDouble(4);
                                oRH = cursor.getDouble(5);
                                oCL = cursor.getDouble(6);
                                oCH = cursor.getDouble(7);
                            }
                        }


                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            specialIds[i] = jsonObject.getString("id");
                            specialAmounts[i] = jsonObject.getString("amount");
                            specialDescriptions[i] = jsonObject.getString("p_desc");
                            specialDiscounts[i] = jsonObject.getString("p_disc");


                            double o1 = oR * Integer.parseInt(specialAmounts[i]);
                            double ocr = o1 * oC / 100.0;
                            if (oRL > 0 && ocr < oRL) //check oRL
                                ocr = oRL;
                            if (oRH > 0 && ocr > oRH//check oRH
                            )
                                ocr = oRH;
                            double occ = o1 * cC / 100.0;
                            if (oCL > 0 && occ < oCL) //check oCL
                                occ = oCL;
                            if (oCH > 0 && occ > oCH//check oCH
                            )
                                occ = oCH;
                            // p_disc is kept in specialDiscounts but not subtracted from this
                            // shown price; submitPackNumber subtracts it from the total once the
                            // pack is chosen.
                            double r = o1 - ocr + occ;
                            String RS = df.format(r);
                            specialItems.add(new app.recharge.SpecialAmountItem(specialAmounts[i], specialDescriptions[i], RS));
                        }

                        specialAdapter = new app.recharge.SpecialAmountAdapter(this, specialItems);
                        specialRecycler.setAdapter(specialAdapter);
                        specialAdapter.notifyDataSetChanged();
                    }
                }

                // Data list: same rate row and formula, shown in dataRecycler.
                if (optAmounts.has("3")) {
                    JSONArray jArray = optAmounts.getJSONArray("3");//data
                    if (jArray.length() > 0) {
                        dataTab.setEnabled(true);
                        dataTab.setClickable(true);
                        dataButton.setText("DAT");
                        dataButton.setVisibility(View.VISIBLE);
                        dataButton.setClickable(true);
                        dataButton.setEnabled(true);

                        dataIds = new String[jArray.length()];
                        dataAmounts = new String[jArray.length()];
                        dataDescriptions = new String[jArray.length()];
                        dataDiscounts = new String[jArray.length()];


                        NumberFormat df = new DecimalFormat("#.##");

                        double oR = 0, oRL = 0, oRH = 0, oC = 0, oCL = 0, oCH = 0, cC = 0;

                        Cursor cursor = database.getRateDetails(String.valueOf(serviceId), "4", "-1", countryId, operatorCode);
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                oR = cursor.getDouble(0);
                                oC = cursor.getDouble(1);
                                cC = cursor.getDouble(2);
                                oRL = cursor.getDouble(4);
                                oRH = cursor.getDouble(5);
                                oCL = cursor.getDouble(6);
                                oCH = cursor.getDouble(7);
                            }
                        }


                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            dataIds[i] = jsonObject.getString("id");
                            dataAmounts[i] = jsonObject.getString("amount");
                            dataDescriptions[i] = jsonObject.getString("p_desc");
                            dataDiscounts[i] = jsonObject.getString("p_disc");

                            double o1 = oR * Integer.parseInt(dataAmounts[i]);
                            double ocr = o1 * oC / 100.0;
                            if (oRL > 0 && ocr < oRL) //check oRL
                                ocr = oRL;
                            if (oRH > 0 && ocr > oRH//check oRH
                            )
                                ocr = oRH;
                            double occ = o1 * cC / 100.0;
                            if (oCL > 0 && occ < oCL) //check oCL
                                occ = oCL;
                            if (oCH > 0 && occ > oCH//check oCH
                            )
                                occ = oCH;
                            // As in the special list, the shown price leaves out p_disc, which is
                            // subtracted at submission.
                            double r = o1 - ocr + occ;
                            String RS = df.format(r);
                            dataItems.add(new app.recharge.PackageItem(dataAmounts[i], dataDescriptions[i], RS));
                        }

                        dataAdapter = new app.recharge.PackageAdapter(this, dataItems);
                        dataRecycler.setAdapter(dataAdapter);
                        dataAdapter.notifyDataSetChanged();
                    }
                }

                // Minute list: same rate row and formula, shown in voiceRecycler.
                if (optAmounts.has("2")) {
                    JSONArray jArray = optAmounts.getJSONArray("2");//minute
                    if (jArray.length() > 0) {
                        minTab.setEnabled(true);
                        minTab.setClickable(true);
                        minButton.setText("MIN");
                        minButton.setVisibility(View.VISIBLE);
                        minButton.setClickable(true);
                        minButton.setEnabled(true);

                        minIds = new String[jArray.length()];
                        minAmounts = new String[jArray.length()];
                        minDescriptions = new String[jArray.length()];
                        minDiscounts = new String[jArray.length()];

                        NumberFormat df = new DecimalFormat("#.##");

                        double oR = 0, oRL = 0, oRH = 0, oC = 0, oCL = 0, oCH = 0, cC = 0;

                        Cursor cursor = database.getRateDetails(String.valueOf(serviceId), "4", "-1", countryId, operatorCode);
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                oR = cursor.getDouble(0);
                                oC = cursor.getDouble(1);
                                cC = cursor.getDouble(2);
                                oRL = cursor.getDouble(4);
                                oRH = cursor.getDouble(5);
                                oCL = cursor.getDouble(6);
                                oCH = cursor.getDouble(7);
                            }
                        }


                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            minIds[i] = jsonObject.getString("id");
                            minAmounts[i] = jsonObject.getString("amount");
                            minDescriptions[i] = jsonObject.getString("p_desc");
                            minDiscounts[i] = jsonObject.getString("p_disc");

                            double o1 = oR * Integer.parseInt(minAmounts[i]);
                            double ocr = o1 * oC / 100.0;
                            if (oRL > 0 && ocr < oRL) //check oRL
                                ocr = oRL;
                            if (oRH > 0 && ocr > oRH//check oRH
                            )
                                ocr = oRH;
                            double occ = o1 * cC / 100.0;
                            if (oCL > 0 && occ < oCL) //check oCL
                                occ = oCL;
                            if (oCH > 0 && occ > oCH//check oCH
                            )
                                occ = oCH;
                            // Price before p_disc, as in the other pack lists.
                            double r = o1 - ocr + occ;
                            String RS = df.format(r);
                            minItems.add(new app.recharge.AmountVoiceItem(minAmounts[i], minDescriptions[i], RS));
                        }

                        minAdapter = new app.recharge.AmountVoiceAdapter(this, minItems);
                        voiceRecycler.setAdapter(minAdapter);
                        minAdapter.notifyDataSetChanged();
                    }
                }

                // The recharge list keeps only ids and face amounts; its price is computed in
                // submitRechargeForm from the rate row matching the chosen mode and prefix.
                if (optAmounts.has("1")) {
                    JSONArray jArray = optAmounts.getJSONArray("1");//recharge
                    if (jArray.length() > 0) {
                        recTab.setEnabled(true);
                        recTab.setClickable(true);
                        recButton.setText("REC");
                        recButton.setVisibility(View.VISIBLE);
                        recButton.setClickable(true);
                        recButton.setEnabled(true);

                        recIds = new String[jArray.length()];
                        recAmounts = new String[jArray.length()];

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            recIds[i] = jsonObject.getString("id");
                            recAmounts[i] = jsonObject.getString("amount");
                            // Each amount is wrapped in a StringHolder for AmountAdapter2.
                            rechargeItems.add(new app.recharge.StringHolder(recAmounts[i]));
                        }

                        recAdapter = new app.recharge.AmountAdapter2(this, rechargeItems);
                        rechargeRecycler.setAdapter(recAdapter);

                        recAdapter.notifyDataSetChanged();

                        // Heading over the amount grid, with the country only when countryName is
                        // not blank.
                        TextView tv_amount = findViewById(R.id.tv_amount);
                        if (AppConfig.isNotBlank(countryName)) {
                            tv_amount.setText(countryName + " > " + operatorName + " > " + "Choose Amount:");
                        } else {
                            tv_amount.setText(operatorName + " > " + "Choose Amount:");
                        }
                    }
                }

                // Chooses the container to show first by key priority 5, 4, 3, 2, then recharge.
                // Only the key's presence is tested, so a key with an empty array still wins; an
                // empty "5" shows the drive container with no rows.
                if (optAmounts.has("5")) {
                    driveTab.setVisibility(View.VISIBLE);
                    driveTab.setEnabled(true);
                    driveTab.setClickable(true);
                    showTab(driveTab);
                } else if (optAmounts.has("4")) {
                    specialTab.setVisibility(View.VISIBLE);
                    specialTab.setEnabled(true);
                    specialTab.setClickable(true);
                    showTab(specialTab);
                } else if (optAmounts.has("3")) {
                    dataTab.setVisibility(View.VISIBLE);
                    dataTab.setEnabled(true);
                    dataTab.setClickable(true);
                    showTab(dataTab);
                } else if (optAmounts.has("2")) {
                    minTab.setVisibility(View.VISIBLE);
                    minTab.setEnabled(true);
                    minTab.setClickable(true);
                    showTab(minTab);
                } else {
                    // Recharge is the fallback whenever none of 5, 4, 3 and 2 is present, even if
                    // "1" is absent too.
                    recTab.setVisibility(View.VISIBLE);
                    recTab.setEnabled(true);
                    recTab.setClickable(true);
                    showTab(recTab);
                }

            } else {
                String error = obj.getString("error");
                AppConfig.handleHttpError(status, error);
            }
        } catch (Exception e) {
            // Catches decrypt, JSON and number errors; lists built before the failing entry keep
            // their rows.
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decrypts the order reply; on success it stores the number for suggestions and returns to
     * ActivitySecond, otherwise it hands status and error to AppConfig.handleHttpError. Any
     * exception shows "Server Response Error.." and leaves the user on this screen.
     */
    private void handleRechargeResponse(String encryptedResponse) {
        try {
            String jsonResult = AesCrypto.decrypt(encryptedResponse);
            JSONObject obj = new JSONObject(jsonResult);
            int status = obj.getInt("success");
            if (status == 1) {
                // On success the server's message also travels in the "error" field and is shown
                // as the toast.
                String error = obj.getString("error");
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

                // Existing copies of the submitted number are deleted first so the insert below
                // leaves one entry; recentNumbers is the list loaded by the last dialog.
                if (recentNumbers != null) {
                    for (String previousMobileNumber : recentNumbers) {
                        if (previousMobileNumber.equals(mobileNumber)) {
                            database.deleteNumber(previousMobileNumber);
                        }
                    }
                }
                // Counted after the deletion above; storedNumberCount keeps its earlier value when
                // no rows come back.
                Cursor cursor = database.getNumbers();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String num = cursor.getString(0);
                        storedNumberList.add(num);
                    }
                    storedNumbers = (String[]) storedNumberList.toArray(new String[storedNumberList.size()]);
                    storedNumberCount = storedNumbers.length;
                }
                System.out.println("totalPreviousMobileNumber2 ======>>>>>> " + storedNumberCount);
                // At most one row is removed per success: with 501 stored rows the first row
                // getNumbers returns is deleted and the insert brings the count back to 501.
                if (storedNumberCount > 500) {
                    database.deleteNumber(storedNumbers[0]);
                }

                database.insertNumber(mobileNumber);

                // Leaves the screen with the task cleared, as the toolbar's home button does.
                Intent intent = new Intent(req_recharge_stage3_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            } else {
                String error = obj.getString("error");
                AppConfig.handleHttpError(status, error);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Server Response Error..", Toast.LENGTH_SHORT).show();
        }
    }

    private class ViewTextWatcher implements TextWatcher {
        private final View view;

        private ViewTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    }

    /**
     * Moves focus to the failing field and, when focus was granted, asks for the soft keyboard to
     * stay visible.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validates the recharge dialog, then prices the entered amount and opens showConfirmDialog.
     * It loads the service's extra-input flags and amount config, reads the checked mode, checks
     * number length and amount, picks the rate prefix and computes totalPrice from the matching
     * rate rows. A failed check returns with the dialog still open.
     */
    private void submitRechargeForm() {

        // Columns 0 to 4 are the pin, nid and sender flags, the amount config and the service
        // type; the last row wins.
        Cursor cursor = database.getServiceDetailsByType(String.valueOf(serviceId));
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                pinRequired = cursor.getInt(0);
                nidRequired = cursor.getInt(1);
                senderNameRequired = cursor.getInt(2);
                serviceConfigJson = cursor.getString(3);
                serviceType = cursor.getString(4);
            }
        } else {
            // No service row: stop before any validation, with the dialog still open.
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_LONG).show();
            return;
        }

        // getCheckedRadioButtonId() returns -1 when no type is checked, and the user is asked to
        // pick one. A type is pre-checked only when its id is 1 or it is the only type.
        selectedRadioId = typeGroup.getCheckedRadioButtonId();
        if (selectedRadioId == -1) {
            Toast.makeText(getApplicationContext(), "Please Select Type.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Looked up in dialogView because the checked id is a mode id given to a button of this
        // dialog.
        currentRadio = dialogView.findViewById(selectedRadioId);
        checkedTypeText = currentRadio.getText().toString();
        typeId = String.valueOf(selectedRadioId);
        typeName = checkedTypeText;

        // The config is looked up by mode id, then by "-1". For mode 2 and
        // {"2":{"min":10,"max":1000}}, minAmount becomes 10 and maxAmount 1000; an entry lacking
        // min or max leaves both unchanged.
        if (serviceConfigJson.length() > 4) {
            try {
                JSONObject jObject = new JSONObject(serviceConfigJson);
                if (jObject.has(String.valueOf(selectedRadioId))) {
                    JSONObject jObjectDesc = jObject.optJSONObject(String.valueOf(selectedRadioId));
                    if (jObjectDesc.has("min") && jObjectDesc.has("max")) {
                        minAmount = jObjectDesc.getInt("min");
                        maxAmount = jObjectDesc.getInt("max");
                    }
                } else if (jObject.has("-1")) {
                    JSONObject jObjectDesc = jObject.optJSONObject("-1");
                    if (jObjectDesc.has("min") && jObjectDesc.has("max")) {
                        minAmount = jObjectDesc.getInt("min");
                        maxAmount = jObjectDesc.getInt("max");
                    }
                }
            } catch (Throwable e) {
                System.out.println("Throwable =================>>> " + e);
            }
        } else {
            // A config of four characters or fewer only warns; validation still runs with the
            // current minAmount and maxAmount.
            Toast.makeText(getApplicationContext(), "Service Configuration Wrong ", Toast.LENGTH_SHORT).show();
        }

        // Each validator shows its own error and focuses its field, so the empty branches only
        // stop the flow. The order is number minimum, number maximum, amount minimum, amount
        // maximum, and the first failure ends the checks.
        if (!validateNumberMin() || !validateNumberMax()) {
        } else if (!validateAmountMin() || !validateAmountMax()) {
        } else {
            // Values are read only after every check passes; the dialog is cancelled before the
            // rate lookup, so a missing rate is reported with the dialog closed.
            mobileNumber = mainNumberInput.getText().toString();
            amount = amountInput.getText().toString();
            amountDialog.cancel();

            // Service type "3" always uses the general rate row.
            if (serviceType.equals("3")) {
                matchedPrefix = "-1";
            } else {
                // Only country "-2" searches rate prefixes; other countries use the general row.
                if (countryId.equals("-2")) {
                    Cursor cursor2 = database.getRatePrefixes(String.valueOf(serviceId), typeId);
                    // "-1" is added to the candidates first, so the general rate row is part of
                    // the prefix list; candidates of earlier submissions are dropped first. The
                    // general row stands when no prefix matches the number.
                    ratePrefixes.clear();
                    ratePrefixes.add("-1");
                    matchedPrefix = "-1";
                    if (cursor2.getCount() > 0) {
                        while (cursor2.moveToNext()) {
                            String prefix = cursor2.getString(0);
                            ratePrefixes.add(prefix);
                        }
                        prefixArray = (String[]) ratePrefixes.toArray(new String[ratePrefixes.size()]);


                        // Longest known prefix of the number, trimming one digit at a time
                        int maxLength = mobileNumber.length();
                        boolean isMatched = false;
                        String tempMobile = mobileNumber;
                        // Example: number 1234567 with stored prefixes 123 and 12345 tries 123456,
                        // then 12345, which matches, so the longer prefix wins. The full number is
                        // never compared, and the last pass compares the empty string.
                        for (int i = 0; i < maxLength && isMatched == false; i++) {
                            tempMobile = tempMobile.substring(0, tempMobile.length() - 1);
                            for (int j = 0; j < prefixArray.length; j++) {
                                if (prefixArray[j].equals(tempMobile)) {
                                    isMatched = true;
                                    matchedPrefix = tempMobile;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    matchedPrefix = "-1";
                }
            }

            // Rate rows are matched on service, mode, prefix, country and operator.
            Cursor cursor2 = database.getRateDetails(String.valueOf(serviceId), typeId, matchedPrefix, countryId, operatorCode);
            if (cursor2.getCount() > 0) {
                double oR = 0, oRL = 0, oRH = 0, oC = 0, oCL = 0, oCH = 0, cC = 0;
                while (cursor2.moveToNext()) {
                    oR = cursor2.getDouble(0);
                    oC = cursor2.getDouble(1);
                    cC = cursor2.getDouble(2);
                    cursor2.getInt(3);
                    oRL = cursor2.getDouble(4);
                    oRH = cursor2.getDouble(5);
                    oCL = cursor2.getDouble(6);
                    oCH = cursor2.getDouble(7);
                    // The same formula as the list prices, applied to the typed amount. Here the
                    // discount is that of a tapped pack, none for a plain amount. Only the last
                    // rate row survives the loop, so totalPrice reflects that row.
                    double o1 = oR * Integer.parseInt(amount), cr = 0.0;
                    double ocr = o1 * oC / 100.0;
                    if (oRL > 0 && ocr < oRL) //check oRL
                        ocr = oRL;
                    if (oRH > 0 && ocr > oRH//check oRH
                    )
                        ocr = oRH;
                    double occ = o1 * cC / 100.0;
                    if (oCL > 0 && occ < oCL) //check oCL
                        occ = oCL;
                    if (oCH > 0 && occ > oCH//check oCH
                    )
                        occ = oCH;
                    // selectedDiscount is "" after a recharge-list tap, so cr stays 0 here.
                    if (!selectedDiscount.isEmpty())
                        cr = Double.parseDouble(selectedDiscount);
                    totalPrice = o1 - ocr + occ - cr;
                }

                // Two-decimal text that showConfirmDialog parses back for display.
                totalPriceText = df.format(totalPrice);

                showConfirmDialog();
            } else {
                // The input dialog was already cancelled, so the user has to tap a row again.
                Toast.makeText(getApplicationContext(), "Rate Not Available.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the encrypted user, level, country and operator to /optAmountList and hands the reply
     * to handleOptAmountResponse. The operator key is spelled KEY_OPARATOR here and KEY_OPERATOR
     * in sendRechargeRequest.
     */
    private void requestOptAmounts() {
        Map<String, String> requestFields = new HashMap<>();
        // String.valueOf turns a null userName into the text "null".
        requestFields.put("KEY_USERNAME", String.valueOf(userName));
        requestFields.put("KEY_USERLEVEL", String.valueOf(userType));
        requestFields.put("KEY_COUNTRY", countryId);
        requestFields.put("KEY_OPARATOR", operatorCode);
        try {
            // The map's toString form, "{key=value, ...}" in hash order, is encrypted as one
            // string; if encryption throws, the method returns before the loader appears.
            optAmountRequest = AesCrypto.encrypt(requestFields.toString());
        } catch (Exception e) {
            return;
        }
        loadingDialog.show();
        String url = AppConfig.getServerUrl() + "/optAmountList";
        Map<String, String> params = new HashMap<>();
        params.put("KEY_DATA", optAmountRequest); //Add the data you'd like to send to the server.
        // Both callbacks dismiss the loader before anything else, so it never stays up after a
        // reply or an error.
        ApiClient.getInstance(this).postRequest(url, params, response -> {
            loadingDialog.dismiss();
            handleOptAmountResponse(response);
        }, error -> {
            loadingDialog.dismiss();
            // The error object's toString text is shown as it is.
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Posts the confirmed order, encrypted, to /request; the reply goes to handleRechargeResponse.
     * Every value comes from fields set by the dialogs, so it must run after a submit method and a
     * confirm dialog have filled them.
     */
    private void sendRechargeRequest() {
        Map<String, String> requestFields = new HashMap<>();
        requestFields.put("KEY_USERID", String.valueOf(userId));
        // KEY_USERNAME carries AppConfig's user name here, while requestOptAmounts sends the stored user
        // name under the same key.
        requestFields.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        requestFields.put("KEY_USERLEVEL", String.valueOf(userType));
        requestFields.put("KEY_SERVICE", String.valueOf(serviceId));
        // mobileNumber, amount and typeId are the values fixed by the last submit method.
        requestFields.put("KEY_NUMBER", mobileNumber);
        requestFields.put("KEY_AMOUNT", amount);
        requestFields.put("KEY_TYPE", typeId);
        requestFields.put("KEY_COUNTRY", countryId);
        requestFields.put("KEY_OPERATOR", operatorCode);
        // Empty strings unless a pin dialog filled them for this or an earlier order.
        requestFields.put("KEY_PIN", pinCode);
        requestFields.put("KEY_NID", nidNumber);
        requestFields.put("KEY_SENDER", senderName);
        try {
            // Encrypted as the map's toString text, as in requestOptAmounts; an encryption failure
            // returns silently with no loader shown.
            rechargeRequest = AesCrypto.encrypt(requestFields.toString());
        } catch (Exception e) {
            return;
        }
        loadingDialog.show();
        String url = AppConfig.getServerUrl() + "/request";
        Map<String, String> params = new HashMap<>();
        params.put("KEY_DATA", rechargeRequest); //Add the data you'd like to send to the server.
        // The loader is dismissed first, then the reply or the error is handled.
        ApiClient.getInstance(this).postRequest(url, params, response -> {
            loadingDialog.dismiss();
            handleRechargeResponse(response);
        }, error -> {
            loadingDialog.dismiss();
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Validates the pack dialog and prices the tapped pack, then opens showPackConfirmDialog.
     * Unlike submitRechargeForm it checks only the number length, keeps the amount and discount
     * set by the tap, and reads neither amount config nor service type.
     */
    private void submitPackNumber() {

        // Only the three flag columns are read, so serviceConfigJson and serviceType keep earlier
        // values.
        Cursor cursor = database.getServiceDetailsByType(String.valueOf(serviceId));
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                pinRequired = cursor.getInt(0);
                nidRequired = cursor.getInt(1);
                senderNameRequired = cursor.getInt(2);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_LONG).show();
            return;
        }


        // -1 means no mode is checked; when the dialog pre-checked none, the user has to pick one.
        selectedRadioId = typeGroup.getCheckedRadioButtonId();
        if (selectedRadioId == -1) {
            Toast.makeText(getApplicationContext(), "Please Select Type.", Toast.LENGTH_SHORT).show();
            return;
        }
        currentRadio = dialogView.findViewById(selectedRadioId);
        checkedTypeText = currentRadio.getText().toString();
        typeId = String.valueOf(selectedRadioId);
        typeName = checkedTypeText;
        // Failing checks show their own error and leave the dialog open.
        if (!validateSecondNumberMin() || !validateSecondNumberMax()) {
        } else {
            // amount is not read from any field here; it is still the pack amount set on tap.
            mobileNumber = numberInput.getText().toString();
            amountDialog.cancel();

            // Prefix search runs only for country "-2"; other countries use "-1".
            if (countryId.equals("-2")) {
                Cursor cursor2 = database.getRatePrefixes(String.valueOf(serviceId), typeId);
                ratePrefixes.clear();
                // The general rate row stands when no prefix matches the number.
                matchedPrefix = "-1";
                if (cursor2.getCount() > 0) {
                    while (cursor2.moveToNext()) {
                        String prefix = cursor2.getString(0);
                        ratePrefixes.add(prefix);
                    }
                    prefixArray = (String[]) ratePrefixes.toArray(new String[ratePrefixes.size()]);


                    // Longest known prefix of the number, trimming one digit at a time
                    int maxLength = mobileNumber.length();
                    boolean isMatched = false;
                    String tempMobile = mobileNumber;
                    // Same longest-prefix search as submitRechargeForm: with prefixes 123 and
                    // 12345, the number 1234567 matches 12345.
                    for (int i = 0; i < maxLength && isMatched == false; i++) {
                        tempMobile = tempMobile.substring(0, tempMobile.length() - 1);
                        for (int j = 0; j < prefixArray.length; j++) {
                            if (prefixArray[j].equals(tempMobile)) {
                                isMatched = true;
                                matchedPrefix = tempMobile;
                                break;
                            }
                        }
                    }
                }
            } else {
                matchedPrefix = "-1";
            }

            // No rows: the dialog is already closed and only a toast appears.
            Cursor cursor2 = database.getRateDetails(String.valueOf(serviceId), typeId, matchedPrefix, countryId, operatorCode);
            if (cursor2.getCount() > 0) {
                double oR = 0, oRL = 0, oRH = 0, oC = 0, oCL = 0, oCH = 0, cC = 0;
                while (cursor2.moveToNext()) {
                    oR = cursor2.getDouble(0);
                    oC = cursor2.getDouble(1);
                    cC = cursor2.getDouble(2);
                    cursor2.getInt(3);
                    oRL = cursor2.getDouble(4);
                    oRH = cursor2.getDouble(5);
                    oCL = cursor2.getDouble(6);
                    oCH = cursor2.getDouble(7);
                    // Pack amounts must parse as integers; cr starts at 0.
                    double o1 = oR * Integer.parseInt(amount), cr = 0.0;
                    double ocr = o1 * oC / 100.0;
                    if (oRL > 0 && ocr < oRL) //check oRL
                        ocr = oRL;
                    if (oRH > 0 && ocr > oRH//check oRH
                    )
                        ocr = oRH;
                    double occ = o1 * cC / 100.0;
                    if (oCL > 0 && occ < oCL) //check oCL
                        occ = oCL;
                    if (oCH > 0 && occ > oCH//check oCH
                    )
                        occ = oCH;
                    // The pack's p_disc is subtracted here: o1 - ocr + occ of 146 with discount 10
                    // gives 136.
                    if (!selectedDiscount.isEmpty())
                        cr = Double.parseDouble(selectedDiscount);
                    totalPrice = o1 - ocr + occ - cr;
                }

                totalPriceText = df.format(totalPrice);

                showPackConfirmDialog();
            } else {
                Toast.makeText(getApplicationContext(), "Rate Not Available.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the recharge order and its cost in a non-cancelable dialog; confirm either opens
     * showPinDialog when any extra input is required or sends the order, and cancel just closes
     * it.
     */
    private void showConfirmDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_international);
        dialog.setCancelable(false);

        dialog.show();

        TextView txtview1 = (TextView) dialog.findViewById(R.id.text_country);
        TextView txtview2 = (TextView) dialog.findViewById(R.id.text_operator);
        TextView txtview3 = (TextView) dialog.findViewById(R.id.text_amount);
        TextView txtview4 = (TextView) dialog.findViewById(R.id.text_type);
        TextView txtview5 = (TextView) dialog.findViewById(R.id.text_cost);
        TextView txtview6 = (TextView) dialog.findViewById(R.id.text_number);

        txtview1.setText(countryName);
        txtview2.setText(operatorName);
        txtview3.setText(amount);
        txtview4.setText(typeName);
        txtview6.setText(mobileNumber);
        // totalPriceText is parsed and formatted again with the same pattern, so "136.5" is shown
        // as "136.5" followed by the currency.
        txtview5.setText(df.format(Double.parseDouble(totalPriceText)) + " " + currency);

        Button confirmButton = dialog.findViewById(R.id.btn_confirm);
        android.view.View cancelButton = dialog.findViewById(R.id.btn_cancel);

        // The Next label signals that a pin, nid or sender dialog follows.
        if (pinRequired == 1 || nidRequired == 1 || senderNameRequired == 1) {
            confirmButton.setText("Next");
        }

        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
                if (pinRequired == 1 || nidRequired == 1 || senderNameRequired == 1) {
                    showPinDialog();
                } else {
                    // Sent only with a connection; otherwise a toast appears and the order is
                    // dropped, since this dialog is already dismissed.
                    if (DeviceHelper.isNetworkAvailable()) {
                        sendRechargeRequest();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Cancel returns to the lists; the input dialog was already closed by the submit
                // method.
                dialog.dismiss();
            }
        });
    }

    /**
     * Collects whichever of pin, nid and sender name the service requires, then sends the order.
     */
    private void showPinDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog2);
        dialog.setCancelable(false);
        dialog.show();

        LinearLayout pinLayout = dialog.findViewById(R.id.ll_pin);
        LinearLayout nidLayout = dialog.findViewById(R.id.ll_v_id);
        LinearLayout senderNameLayout = dialog.findViewById(R.id.ll_sender_name);

        EditText pinEdittext = dialog.findViewById(R.id.et_pinRequired);
        EditText nidEdittext = dialog.findViewById(R.id.et_NID);
        EditText senderNameEdittext = dialog.findViewById(R.id.et_NID_name);


        android.view.View confirmButton = dialog.findViewById(R.id.btn_confirm);
        android.view.View cancelButton = dialog.findViewById(R.id.btn_cancel);

        // Pin and nid take digits only; the sender name keeps the layout's input type.
        pinEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinEdittext.setKeyListener(DigitsKeyListener.getInstance(false, false));
        nidEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        nidEdittext.setKeyListener(DigitsKeyListener.getInstance(false, false));
        pinEdittext.requestFocus();

        // Only required sections are made visible here.
        if (pinRequired == 1) {
            pinLayout.setVisibility(View.VISIBLE);
        }

        if (nidRequired == 1) {
            nidLayout.setVisibility(View.VISIBLE);
        }

        if (senderNameRequired == 1) {
            senderNameLayout.setVisibility(View.VISIBLE);
        }


        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Only required values are copied, so a field not required keeps what an earlier
                // order stored.
                if (pinRequired == 1) {
                    pinCode = pinEdittext.getText().toString();
                }

                if (nidRequired == 1) {
                    nidNumber = nidEdittext.getText().toString();
                }

                if (senderNameRequired == 1) {
                    senderName = senderNameEdittext.getText().toString();
                }

                // Entries are sent as typed, empty ones included.
                dialog.dismiss();
                sendRechargeRequest();
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Cancel drops the order.
                dialog.dismiss();
            }
        });
    }

    /**
     * Pack version of showConfirmDialog: the first line shows serviceName instead of the country,
     * and the cost is totalPriceText without reformatting.
     */
    private void showPackConfirmDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_pack);
        dialog.setCancelable(false);

        dialog.show();

        TextView txtview1 = (TextView) dialog.findViewById(R.id.textView);
        TextView txtview2 = (TextView) dialog.findViewById(R.id.text_operator);
        TextView txtview3 = (TextView) dialog.findViewById(R.id.text_amount);
        TextView txtview4 = (TextView) dialog.findViewById(R.id.text_type);
        TextView txtview5 = (TextView) dialog.findViewById(R.id.text_cost);
        TextView txtview6 = (TextView) dialog.findViewById(R.id.text_number);

        txtview1.setText(serviceName);
        txtview2.setText(operatorName);
        txtview3.setText(amount);
        txtview4.setText(typeName);
        txtview6.setText(mobileNumber);
        txtview5.setText(totalPriceText + " " + currency);

        Button confirmButton = dialog.findViewById(R.id.btn_confirm);
        android.view.View cancelButton = dialog.findViewById(R.id.btn_cancel);

        if (pinRequired == 1 || nidRequired == 1 || senderNameRequired == 1) {
            confirmButton.setText("Next");
        }

        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
                // Extra inputs go through showPackPinDialog; otherwise the order is sent when a
                // connection exists.
                if (pinRequired == 1 || nidRequired == 1 || senderNameRequired == 1) {
                    showPackPinDialog();
                } else {
                    if (DeviceHelper.isNetworkAvailable()) {
                        sendRechargeRequest();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same inputs and rules as showPinDialog, reached from the pack confirmation.
     */
    private void showPackPinDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog2);
        dialog.setCancelable(false);
        dialog.show();

        LinearLayout pinLayout = dialog.findViewById(R.id.ll_pin);
        LinearLayout nidLayout = dialog.findViewById(R.id.ll_v_id);
        LinearLayout senderNameLayout = dialog.findViewById(R.id.ll_sender_name);

        EditText pinEdittext = dialog.findViewById(R.id.et_pinRequired);
        EditText nidEdittext = dialog.findViewById(R.id.et_NID);
        EditText senderNameEdittext = dialog.findViewById(R.id.et_NID_name);


        android.view.View confirmButton = dialog.findViewById(R.id.btn_confirm);
        android.view.View cancelButton = dialog.findViewById(R.id.btn_cancel);

        pinEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinEdittext.setKeyListener(DigitsKeyListener.getInstance(false, false));
        nidEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        nidEdittext.setKeyListener(DigitsKeyListener.getInstance(false, false));
        pinEdittext.requestFocus();

        if (pinRequired == 1) {
            pinLayout.setVisibility(View.VISIBLE);
        }

        if (nidRequired == 1) {
            nidLayout.setVisibility(View.VISIBLE);
        }

        if (senderNameRequired == 1) {
            senderNameLayout.setVisibility(View.VISIBLE);
        }


        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Required values only; the others keep earlier contents.
                if (pinRequired == 1) {
                    pinCode = pinEdittext.getText().toString();
                }

                if (nidRequired == 1) {
                    nidNumber = nidEdittext.getText().toString();
                }

                if (senderNameRequired == 1) {
                    senderName = senderNameEdittext.getText().toString();
                }

                dialog.dismiss();
                sendRechargeRequest();
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
    }
}
