/*
 * This is the last step of buying prepaid cards. It reads the logged-in POS details from the
 * "MyPref" shared preferences and the chosen service and operator from the launching intent, then
 * fetches that operator's card amounts into a three-column grid. Tapping an amount stores its id
 * and value and opens a confirmation dialog with card types from the local service database, a
 * quantity spinner and an optional PIN field. Confirming stores type, quantity and PIN in fields
 * and calls submitBuyCard, whose encrypted reply goes to handleBuyResponse. For one card, the
 * details are kept in the card fields and shown in a dialog, from which printCardReceipt and
 * shareCardDetails read them.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AmountAdapter;
import app.recharge.AmountItem;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.PrinterCommands;
import app.recharge.ServiceDatabaseHelper;

/**
 * Purchase state lives in instance fields rather than being passed along, so each step depends on
 * fields set by the one before: amountId and amountValue before showBuyConfirmation,
 * selectedRadioId, qty and pin before submitBuyCard, and the card fields before printing or
 * sharing.
 */
public class req_card_stage3_Activity extends AppCompatActivity {
	/**
	 * pinEnabled is not read from preferences; showBuyConfirmation loads it from the local service
	 * table, and the value 1 makes the PIN field visible and required. selectedRadioId is the id
	 * of the checked radio button, which is set to the mode id from the database, and it is sent
	 * as KEY_TYPE.
	 */
	private int posId, serviceId, userLevel, lockState, pinEnabled;
	private int selectedRadioId;
	private String brandName = "", serverBrand = "", address = "", fullName = "", userName = "", serviceName = "", countryName = "", operatorName = "";
	private String operatorId = "0";
	/**
	 * amountValue and amountId are always set together from the same grid position;
	 * selectedTypeLabel is the checked radio button's text, shown later in the card dialog.
	 */
	private String amountValue, selectedTypeLabel, amountId;
	/**
	 * qty holds one of the spinner strings "1" to "10", and handleBuyResponse compares it with "1"
	 * to decide whether card details are shown.
	 */
	private String encryptedData = "", qty, pin;
	/**
	 * These are filled only by a single-card purchase, and printCardReceipt and shareCardDetails
	 * read them after the card dialog closes.
	 */
	private String cardOperator = "", cardAmount = "", cardSerial = "", cardPin = "", cardUsage = "", cardBuyDate = "", cardExpireDate = "";
	/**
	 * Parallel arrays indexed by grid position, in the same order as amountItems, so position 2
	 * gives the third amount's id and value.
	 */
	private String[] amountValues, amountIds;
	private final String prefName = "MyPref";
	private AlertDialog pinDialog;
	private SharedPreferences prefs;
	private ProgressDialog progressDialog;
	private Toolbar toolbar;
	private TextView confirmTitleView, confirmOperatorView, confirmAmountView, descView;
	private String desc;
	private EditText pinInput;
	private String[] qtyOptions;
	/**
	 * Rebuilt on each confirmation from the mode table. Index i of both lists describes one mode,
	 * holding an Integer id and a String label before they are copied into radioIds and
	 * radioLabels.
	 */
	private final List cardTypeIds = new ArrayList();
	private final List cardTypeLabels = new ArrayList();
	private Spinner qtySpinner;
	private RecyclerView amountRecycler;
	private AmountAdapter amountAdapter;
	private RadioGroup typeRadioGroup;
	private TextInputLayout pinLayout;
	private ArrayList amountItems;
	private GridLayoutManager gridLayoutManager;
	private AesCrypto cryptoHelper;
	private DeviceHelper deviceHelper;
	private ServiceDatabaseHelper dbHelper;
	private Integer[] radioIds;
	private String[] radioLabels;
	private OutputStream printStream;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_req_card_stage_final);
		dbHelper = new ServiceDatabaseHelper(this);
		amountItems = new ArrayList();
		deviceHelper = new DeviceHelper(getApplicationContext());
		cryptoHelper = new AesCrypto(getApplicationContext());
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);
		// Missing keys fall back to 0 or null, so a user who is not logged in gets POS id 0 and a
		// null toolbar title.
		posId = prefs.getInt("KEY_id", 0);
		userName = prefs.getString("KEY_userName", null);
		userLevel = prefs.getInt("KEY_type", 0);
		brandName = prefs.getString("KEY_brand", null);
		lockState = prefs.getInt("KEY_lock", 0);
		serverBrand = prefs.getString("KEY_server_brand", "");
		address = prefs.getString("KEY_address", "");
		fullName = prefs.getString("KEY_fullName", "");
		Intent intent = getIntent();
		serviceId = intent.getIntExtra("KEY_serviceId", 0);
		serviceName = intent.getStringExtra("KEY_serviceName");
		// getStringExtra returns null when the extra is absent, so this assignment replaces the
		// "0" default even in that case.
		operatorId = intent.getStringExtra("KEY_opId");
		countryName = intent.getStringExtra("KEY_countryName");
		operatorName = intent.getStringExtra("KEY_opName");
		TabHost tabHost = (TabHost)findViewById(R.id.tabHost);
		tabHost.setup();
		// The first tab uses the service name as both its tag and its label and shows tab1. The
		// second tab shows the reports content in tab2.
		TabHost.TabSpec tab1 = tabHost.newTabSpec(serviceName);
		tab1.setContent(R.id.tab1);
		tab1.setIndicator(serviceName);
		tabHost.addTab(tab1);
		TabHost.TabSpec tab2 = tabHost.newTabSpec("Reports");
		tab2.setContent(R.id.tab2);
		tab2.setIndicator("Reports");
		tabHost.addTab(tab2);
		toolbar = (Toolbar)findViewById(R.id.tool_bar);
		toolbar.setTitle(brandName);
		setSupportActionBar(toolbar);
		ImageView imageView = (ImageView)toolbar.findViewById(R.id.image_view_secure);
		// Only lockState 1 shows the secure icon; 0 or any other value shows the no-security icon.
		if (this.lockState == 1) {
			imageView.setImageResource(R.drawable.secure);
		} else {
			imageView.setImageResource(R.drawable.no_security);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent homeIntent = new Intent(req_card_stage3_Activity.this, ActivitySecond.class);
				// Going home discards this purchase flow from the back stack.
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				req_card_stage3_Activity.this.startActivity(homeIntent);
			}
		});
		// These two objects are created for their effect on this activity, and no reference to
		// either is kept.
		new HistoryMenu(this, AppConfig.getToken());
		new ServiceListView(this, AppConfig.getToken());
		gridLayoutManager = new GridLayoutManager(this, 3);
		this.amountRecycler = (RecyclerView)this.findViewById(R.id.recycler_view_card_amount);
		this.amountRecycler.setHasFixedSize(true);
		this.amountRecycler.setLayoutManager(this.gridLayoutManager);
		if (DeviceHelper.isNetworkAvailable()) {
			loadCardAmounts();
		} else {
			Toast.makeText(this.getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
		}

		// The tapped position indexes amountIds and amountValues directly. This works because the
		// adapter was built from amountItems in the same loop order.
		this.amountRecycler.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				req_card_stage3_Activity.this.amountId = req_card_stage3_Activity.this.amountIds[position];
				req_card_stage3_Activity.this.amountValue = req_card_stage3_Activity.this.amountValues[position];
				req_card_stage3_Activity.this.showBuyConfirmation();
			}
		}));

		// The Bluetooth connect task starts without waiting for a result. Printing later checks
		// AppConfig.getOutputStream() for null on its own.
		DeviceHelper.BluetoothConnectTask task = new DeviceHelper.BluetoothConnectTask();
		task.execute();
	}

	/**
	 * Called by validatePin when the PIN is empty, so the user lands back in the field with the
	 * keyboard up.
	 */
	private void focusAndShowKeyboard(View view) {
		if (view.requestFocus()) {
			// The keyboard is forced open only when focus was actually obtained.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

	}

	/**
	 * The username and operator map is turned into its HashMap toString form, such as
	 * {KEY_USERNAME=u, KEY_OPERATOR=7}, encrypted, and sent as the single KEY_DATA field. If
	 * encryption fails, the method returns before the progress dialog appears, so no request is
	 * made and nothing is shown.
	 */
	private void loadCardAmounts() {
		HashMap params = new HashMap();
		params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
		params.put("KEY_OPERATOR", this.operatorId);

		try {
			this.encryptedData = AesCrypto.encrypt(params.toString());
		} catch (Exception e) {
			return;
		}
		// The progress dialog is shown only once the request is sure to be sent, and both the
		// success and error callbacks dismiss it.
		this.progressDialog.show();
		// The base URL comes from AppConfig.getServerUrl(), and the endpoint name is appended to
		// it.
		String url = AppConfig.getServerUrl() + "/getcardAmount";
		HashMap finalParams = new HashMap();
		finalParams.put("KEY_DATA", this.encryptedData);
		ApiClient.getInstance(this)
				.postRequest(url, finalParams,
						response -> {
							this.progressDialog.dismiss();
							this.handleAmountResponse(response);
						},
						error -> {
							this.progressDialog.dismiss();
							Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
						});


	}

	/**
	 * The server reply is encrypted as well and is decrypted before parsing. A parse or decrypt
	 * failure shows the server response error and leaves the amount grid empty.
	 */
	private void handleAmountResponse(String response) {
		try {
			String decrypted = AesCrypto.decrypt(response);
			JSONObject json = new JSONObject(decrypted);
			int success = json.getInt("success");
			// Only success 1 fills the grid. Any other code is passed, together with the server's
			// error text, to AppConfig.handleHttpError.
			if (success == 1) {
				JSONArray amounts = json.getJSONArray("amount");
				this.desc = json.getString("desc");
				// The arrays are sized to the reply; a reply with 3 amounts gives indexes 0 to 2,
				// matching grid positions 0 to 2.
				this.amountIds = new String[amounts.length()];
				this.amountValues = new String[amounts.length()];

				for(int i = 0; i < amounts.length(); ++i) {
					JSONObject item = amounts.getJSONObject(i);
					this.amountIds[i] = item.getString("id");
					this.amountValues[i] = item.getString("amount");
					// Items are appended to amountItems, which is created once in onCreate and not
					// cleared here.
					this.amountItems.add(new AmountItem(this.amountValues[i]));
				}

				this.amountAdapter = new AmountAdapter(this, this.amountItems);
				this.amountRecycler.setAdapter(this.amountAdapter);
				this.amountAdapter.notifyDataSetChanged();
				TextView amountTitle = (TextView)this.findViewById(R.id.tv_amount);
				TextView usageText = (TextView)this.findViewById(R.id.tv_desc);
				if (AppConfig.isNotBlank(this.desc)) {
					usageText.setText("Usages : " + this.desc);
				}

				// With a country A and an operator B, the title reads "A > B > Choose Amount:";
				// with a blank country it reads "B > Choose Amount:".
				if (AppConfig.isNotBlank(this.countryName)) {
					amountTitle.setText(this.countryName + " > " + this.operatorName + " > Choose Amount:");
				} else {
					amountTitle.setText(this.operatorName + " > Choose Amount:");
				}

			} else {
				AppConfig.handleHttpError(success, json.getString("error"));
			}
		} catch (Exception e) {
			Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The reply is decrypted and parsed like the amount reply. Success with qty "1" reads one card
	 * and shows it in a dialog, success with any other quantity goes straight home, and a failure
	 * code goes to AppConfig.handleHttpError. Any exception, including a decrypt failure or a
	 * missing field, shows the server response error.
	 */
	private void handleBuyResponse(String response) {
		try {
			String decrypted = AesCrypto.decrypt(response);
			JSONObject json = new JSONObject(decrypted);
			int success = json.getInt("success");
			if (success == 1) {
				if (qty.equals("1")) {
					// optJSONObject returns null when "card" is absent. The resulting
					// NullPointerException is caught below, which shows the server response
					// error instead of the dialog.
					JSONObject card = json.optJSONObject("card");
					this.cardOperator = card.getString("operator");
					this.cardAmount = card.getString("amount");
					this.cardSerial = card.getString("serial");
					this.cardPin = card.getString("pin");
					this.cardBuyDate = card.getString("buy_date");
					this.cardExpireDate = card.getString("expire_date");
					this.cardUsage = card.getString("usage_desc");
					Toast.makeText(this.getApplicationContext(), "Buy card successfully", Toast.LENGTH_SHORT).show();
					// The dialog cannot be cancelled, so the user must choose OK, Print or Send.
					// Each choice dismisses it, only OK leaves this screen, and print and share
					// read the card fields set just above.
					Dialog cardDialog = new Dialog(this);
					// The no-title feature must be requested before setContentView.
					cardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					cardDialog.setContentView(R.layout.dialog_prepaidcard);
					cardDialog.setCancelable(false);
					cardDialog.show();
					TextView operatorText = (TextView)cardDialog.findViewById(R.id.text_operator);
					TextView typeText = (TextView)cardDialog.findViewById(R.id.text_type);
					TextView amountText = (TextView)cardDialog.findViewById(R.id.text_amount);
					TextView serialText = (TextView)cardDialog.findViewById(R.id.text_serial);
					TextView pinText = (TextView)cardDialog.findViewById(R.id.text_pin);
					TextView expireText = (TextView)cardDialog.findViewById(R.id.tv_expire_date);
					TextView useText = (TextView)cardDialog.findViewById(R.id.tv_use);
					operatorText.setText(this.cardOperator);
					typeText.setText(this.selectedTypeLabel);
					amountText.setText(this.cardAmount);
					serialText.setText(this.cardSerial);
					pinText.setText(this.cardPin);
					expireText.setText(this.cardExpireDate);
					useText.setText(this.cardUsage);
					Button okButton = (Button)cardDialog.findViewById(R.id.btn_ok);
					Button printButton = (Button)cardDialog.findViewById(R.id.btn_print);
					Button sendButton = (Button)cardDialog.findViewById(R.id.btn_send);
					SharedPreferences pref = this.getSharedPreferences("MyPref", MODE_PRIVATE);
					pref.getString("KEY_server_brand", "");
					pref.getString("KEY_address", "");
					okButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							cardDialog.dismiss();
							Intent homeIntent = new Intent(req_card_stage3_Activity.this, ActivitySecond.class);
							homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							req_card_stage3_Activity.this.startActivity(homeIntent);
						}
					});
					printButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							cardDialog.dismiss();
							req_card_stage3_Activity.this.printCardReceipt();
						}
					});
					sendButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							cardDialog.dismiss();
							req_card_stage3_Activity.this.shareCardDetails();
						}
					});
				} else {
					// For more than one card no details are displayed. The home screen is started
					// with the task cleared, and the success toast is shown afterwards.
					Intent homeIntent = new Intent(this, ActivitySecond.class);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					this.startActivity(homeIntent);
					Toast.makeText(this.getApplicationContext(), "Buy card successfully", Toast.LENGTH_SHORT).show();
				}
			} else {
				AppConfig.handleHttpError(success, json.getString("error"));
			}
		} catch (Exception e) {
			Toast.makeText(this, "Server Response Error..", Toast.LENGTH_SHORT).show();
		}

	}





	/**
	 * The receipt is built as a stream of printer command bytes and text lines. It has a centered
	 * emphasized brand, an optional centered address, then left-aligned normal-font lines, each
	 * preceded by its own alignment and font commands. A null stream and a failed write both show
	 * "Please Set Printer", and a write that fails midway leaves the lines already sent on the
	 * paper.
	 */
	private void printCardReceipt() {
		if(AppConfig.getOutputStream()!=null){
		Toast.makeText(this, "Printing...", Toast.LENGTH_SHORT).show();
		// The pattern gives day/month/year followed by 24-hour time and an AM/PM marker.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm a");
		Date now = new Date();
		printStream = AppConfig.getOutputStream();
		try {
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_CENTER);
			printStream.write(PrinterCommands.MODE_EMPHASIZED);
			// getBytes with no argument encodes the text in the platform's default charset.
			printStream.write(serverBrand.getBytes());
			printStream.write("\n".getBytes());
			if (AppConfig.isNotBlank(address)) {
				printStream.write(PrinterCommands.ALIGN_CENTER);
				printStream.write(PrinterCommands.FONT_NORMAL);
				printStream.write(address.getBytes());
				printStream.write("\n".getBytes());
			}
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write(("Date & Time: " + dateFormat.format(now)).getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write(("POS ID: " + posId).getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write(("Operator Name: " + fullName).getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write(("Details").getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write((cardOperator).getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write(("PIN: " + cardPin).getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write(("Amount: "+cardAmount).getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write(("Refer ID: " + cardSerial).getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write(("Ex Date: " + cardExpireDate).getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write(("Buy Date: "+cardBuyDate).getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write("- - - - - - - - - - - - - - - - - - - - -".getBytes());
			printStream.write("\n".getBytes());
			printStream.write(PrinterCommands.ALIGN_LEFT);
			printStream.write(PrinterCommands.FONT_NORMAL);
			printStream.write(("Use: " + cardUsage).getBytes());
			// The trailing blank lines end the receipt after the usage line.
			printStream.write("\n\n\n".getBytes());
		} catch (Exception e) {
			Toast.makeText(this, "Please Set Printer", Toast.LENGTH_SHORT).show();
		}
	}else{
			Toast.makeText(this, "Please Set Printer", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The text holds the same fields as the printed receipt, one per line and including the card
	 * PIN. The chooser lets the user pick the app that receives it.
	 */
	private void shareCardDetails() {
		String shareText = "Brand: " + this.serverBrand + "\nOperator: " + this.cardOperator + "\nAmount: " + this.cardAmount + "\nRefer ID: " + this.cardSerial + "\nPIN: " + this.cardPin + "\nEx Date: " + this.cardExpireDate + "\nBuy Date: " + this.cardBuyDate + "\nUse: " + this.cardUsage;
		Intent sendIntent = new Intent("android.intent.action.SEND");
		sendIntent.setType("text/plain");
		sendIntent.putExtra("android.intent.extra.TEXT", shareText);
		this.startActivity(Intent.createChooser(sendIntent, "Share"));
	}

	/**
	 * pinEnabled comes from column 0 of the service row, and the card types come from the mode
	 * rows for this service. If the service cursor is empty, pinEnabled keeps its earlier value,
	 * which starts at 0. The dialog is built only when the network is available; otherwise only a
	 * toast appears.
	 */
	private void showBuyConfirmation() {
		this.cardTypeIds.clear();
		this.cardTypeLabels.clear();
		Cursor serviceCursor = this.dbHelper.getServiceDetailsByType(String.valueOf(this.serviceId));
		if (serviceCursor.getCount() > 0) {
			// Each row overwrites pinEnabled, so with several rows the last one wins.
			while(serviceCursor.moveToNext()) {
				this.pinEnabled = serviceCursor.getInt(0);
			}
		}

		Cursor modeCursor = this.dbHelper.getModesByService(String.valueOf(this.serviceId));
		if (modeCursor.getCount() > 0) {
			while(modeCursor.moveToNext()) {
				int modeId = modeCursor.getInt(0);
				String modeLabel = modeCursor.getString(1);
				this.cardTypeIds.add(modeId);
				this.cardTypeLabels.add(modeLabel);
			}
		}

		if (DeviceHelper.isNetworkAvailable()) {
			View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_card_pin, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogView);
			builder.setCancelable(false);
			this.typeRadioGroup = dialogView.findViewById(R.id.radiogroup);
			if (this.cardTypeIds.size() > 0) {
				// Typed arrays are used so that toArray yields Integer[] and String[] rather than
				// Object[].
				this.radioIds = (Integer[])this.cardTypeIds.toArray(new Integer[this.cardTypeIds.size()]);
				this.radioLabels = (String[])this.cardTypeLabels.toArray(new String[this.cardTypeLabels.size()]);

				for(int i = 0; i < this.radioIds.length; ++i) {
					RadioButton radioButton = new RadioButton(this);
					radioButton.setId(this.radioIds[i]);
					radioButton.setText(this.radioLabels[i]);
					// The mode with id 1 starts checked. If there is no such mode, the first mode
					// starts checked, so a type is always selected.
					if (this.radioIds[i] == 1 || (i == 0 && !this.cardTypeIds.contains(1))) {
						radioButton.setChecked(true);
					} else {
						radioButton.setChecked(false);
					}

					// With a single mode, its button is checked and disabled, so the type cannot
					// be changed.
					if (this.radioIds.length == 1) {
						radioButton.setChecked(true);
						radioButton.setEnabled(false);
					}

					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
					// The 20-pixel right margin spaces the buttons along the group.
					params.setMargins(0, 0, 20, 0);
					this.typeRadioGroup.addView(radioButton, params);
				}
			}

			this.qtySpinner = (Spinner)dialogView.findViewById(R.id.qty);
			this.pinInput = (EditText)dialogView.findViewById(R.id.et_pin);
			this.confirmTitleView = (TextView)dialogView.findViewById(R.id.confirm_title);
			this.confirmOperatorView = (TextView)dialogView.findViewById(R.id.confirm_operator);
			this.confirmAmountView = (TextView)dialogView.findViewById(R.id.confirm_amount);
			this.descView = (TextView)dialogView.findViewById(R.id.tv_desc);
			this.confirmTitleView.setText("Buy Card Confirmation : ");
			this.confirmOperatorView.setText("Operator : " + this.operatorName);
			this.confirmAmountView.setText("Amount : " + this.amountValue);
			this.descView.setText(this.desc);
			// Spinner position p maps to qtyOptions[p]; for example, position 0 sends quantity "1"
			// and position 9 sends "10".
			this.qtyOptions = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
			ArrayAdapter qtyAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.qtyOptions);
			qtyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.qtySpinner.setAdapter(qtyAdapter);
			this.pinLayout = (TextInputLayout)dialogView.findViewById(R.id.input_layout_pin);
			EditText pinField = this.pinInput;
			// The watcher is attached even when no PIN is required. It reruns validatePin on every
			// edit, so the error clears after the first character and returns when the field is
			// emptied.
			pinField.addTextChangedListener(new PinTextWatcher(pinField));
			// Only a service with pinEnabled 1 makes the field visible and numeric and lets the
			// keyboard's Done key submit the purchase.
			if (this.pinEnabled == 1) {
				this.pinInput.setVisibility(View.VISIBLE);
				this.pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				this.pinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View view, boolean hasFocus) {
						// Posting the call delays the keyboard request until the focus change has
						// been processed.
						req_card_stage3_Activity.this.pinInput.post(new Runnable() {
							public void run() {
								InputMethodManager imm = (InputMethodManager)req_card_stage3_Activity.this.getSystemService("input_method");
								imm.showSoftInput(req_card_stage3_Activity.this.pinInput, InputMethodManager.SHOW_IMPLICIT);
							}
						});
					}
				});
				this.pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
						// Returning false for other actions lets the IME handle them normally.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (!req_card_stage3_Activity.this.validatePin()) {
								return false;
							} else {
								// Done reads the same values as the Yes button, but reads the PIN
								// and quantity before cancelling the dialog; dialogView can still
								// be searched afterwards.
								req_card_stage3_Activity.this.pin = req_card_stage3_Activity.this.pinInput.getText().toString();
								int position = req_card_stage3_Activity.this.qtySpinner.getSelectedItemPosition();
								req_card_stage3_Activity.this.qty = req_card_stage3_Activity.this.qtyOptions[position];
								req_card_stage3_Activity.this.pinDialog.cancel();
								// Whenever the service has modes one is checked: the one with id 1,
								// else the first.
								req_card_stage3_Activity.this.selectedRadioId = req_card_stage3_Activity.this.typeRadioGroup.getCheckedRadioButtonId();
								RadioButton checkedButton = dialogView.findViewById(req_card_stage3_Activity.this.selectedRadioId);
								req_card_stage3_Activity.this.selectedTypeLabel = checkedButton.getText().toString();
								// This closes the keyboard once the dialog is gone.
								req_card_stage3_Activity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								if (DeviceHelper.isNetworkAvailable()) {
									req_card_stage3_Activity.this.submitBuyCard();
								} else {
									Toast.makeText(req_card_stage3_Activity.this.getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
								}

								return true;
							}
						} else {
							return false;
						}
					}
				});
			}

			// "No" cancels without sending anything and hides the keyboard; the chosen amount
			// stays in its fields until the next tap.
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					req_card_stage3_Activity.this.pinDialog.cancel();
					req_card_stage3_Activity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			});
			// Replaced after show() so the dialog stays open when validation fails
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			this.pinDialog = builder.create();
			this.pinDialog.show();
			// The keyboard request is delayed by 100 ms so that the dialog window exists when it
			// runs; the null check covers a missing input service.
			this.pinInput.requestFocus();
			(new Handler()).postDelayed(new Runnable() {
				public void run() {
					InputMethodManager imm = (InputMethodManager)req_card_stage3_Activity.this.getSystemService("input_method");
					if (imm != null) {
						imm.showSoftInput(req_card_stage3_Activity.this.pinInput, InputMethodManager.SHOW_IMPLICIT);
					}

				}
			}, 100L);
			// getButton returns null until the dialog has been shown, so this lookup must come
			// after pinDialog.show().
			Button yesButton = this.pinDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			// This listener replaces the builder's handler, so the dialog is not dismissed
			// automatically. When a PIN is required but empty, validatePin shows the error and the
			// dialog stays open. When no PIN is required, whatever text the field holds, including
			// an empty string, is sent as the PIN.
			yesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (req_card_stage3_Activity.this.pinEnabled != 1 || req_card_stage3_Activity.this.validatePin()) {
						req_card_stage3_Activity.this.selectedRadioId = req_card_stage3_Activity.this.typeRadioGroup.getCheckedRadioButtonId();
						RadioButton checkedButton = dialogView.findViewById(req_card_stage3_Activity.this.selectedRadioId);
						req_card_stage3_Activity.this.selectedTypeLabel = checkedButton.getText().toString();
						int position = req_card_stage3_Activity.this.qtySpinner.getSelectedItemPosition();
						req_card_stage3_Activity.this.qty = req_card_stage3_Activity.this.qtyOptions[position];
						req_card_stage3_Activity.this.pin = req_card_stage3_Activity.this.pinInput.getText().toString();
						req_card_stage3_Activity.this.pinDialog.cancel();
						req_card_stage3_Activity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						if (DeviceHelper.isNetworkAvailable()) {
							req_card_stage3_Activity.this.submitBuyCard();
						} else {
							Toast.makeText(req_card_stage3_Activity.this.getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
						}
					}

				}
			});
		} else {
			Toast.makeText(this.getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends the full purchase in the same way as loadCardAmounts. Eight keys (user, level,
	 * service, operator, amount id, type id, PIN and quantity) are put in the map, encrypted in
	 * its toString form and posted as KEY_DATA to the buyCard endpoint. An encryption failure
	 * returns before the progress dialog appears.
	 */
	private void submitBuyCard() {
		HashMap params = new HashMap();
		params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
		params.put("KEY_USERLEVEL", String.valueOf(this.userLevel));
		params.put("KEY_SERVICE", String.valueOf(serviceId));
		params.put("KEY_OPERATOR", this.operatorId);
		params.put("KEY_AMOUNT", this.amountId);
		params.put("KEY_TYPE", String.valueOf(this.selectedRadioId));
		params.put("KEY_PIN", this.pin);
		params.put("KEY_QTY", this.qty);

		try {
			this.encryptedData = AesCrypto.encrypt(params.toString());
		} catch (Exception e) {
			return;
		}
		this.progressDialog.show();
		String url = AppConfig.getServerUrl() + "/buyCard";
		Map finalParams = new HashMap();
		finalParams.put("KEY_DATA", this.encryptedData);
		ApiClient.getInstance(this).postRequest(url, finalParams,
				response -> {
					this.progressDialog.dismiss();
					this.handleBuyResponse(response);
				},
				error -> {
					this.progressDialog.dismiss();
					Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
				});
	}

	/**
	 * The check trims the text, so a PIN of only spaces counts as empty. The PIN that is sent is
	 * read untrimmed by the callers.
	 */
	private boolean validatePin() {
		String pinText = this.pinInput.getText().toString().trim();
		if (pinText.isEmpty()) {
			this.pinLayout.setError("Enter PIN");
			this.focusAndShowKeyboard(this.pinInput);
			return false;
		} else {
			// Disabling the error clears the message shown by a previous failed check.
			this.pinLayout.setErrorEnabled(false);
			return true;
		}
	}

	/**
	 * Revalidates the PIN after each edit; the id check limits it to the et_pin field, the only
	 * view it is attached to here.
	 */
	private class PinTextWatcher implements TextWatcher {
		private final View view;

		private PinTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable editable) {
			if (this.view.getId() == R.id.et_pin) {
				req_card_stage3_Activity.this.validatePin();
			}
		}
	}
}
