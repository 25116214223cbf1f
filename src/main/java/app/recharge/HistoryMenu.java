/*
 * Builds two menu grids on an activity whose layout is already set: one opens transaction history
 * screens, the other opens profit, total and reseller reports. The constructor reads the user's
 * level, parent id and category from the "MyPref" preferences, fills each grid with wrapped titles
 * and attaches click listeners. Each listener checks for a network first and then picks a target
 * activity by grid position. The reseller report goes through loadResellers, which posts an
 * encrypted request, fills parallel id and name arrays from the decrypted reply and shows a
 * spinner dialog; its submit and cancel listeners work through this object's fields.
 */
package app.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import fendaRia.v725.tisyaplus.DeviceHelper;
import fendaRia.v725.tisyaplus.HistoryBalanceCardActivity;
import fendaRia.v725.tisyaplus.HistoryBillActivity;
import fendaRia.v725.tisyaplus.HistoryCardActivity;
import fendaRia.v725.tisyaplus.HistoryFlexiActivity;
import fendaRia.v725.tisyaplus.HistoryPaymentActivity;
import fendaRia.v725.tisyaplus.HistoryReceiveActivity;
import fendaRia.v725.tisyaplus.HistorySMSActivity;
import fendaRia.v725.tisyaplus.HistoryTicketActivity;
import fendaRia.v725.tisyaplus.R;
import fendaRia.v725.tisyaplus.history_BankPay_Activity;
import fendaRia.v725.tisyaplus.report_ProfitLoss_Activity;
import fendaRia.v725.tisyaplus.report_Reseller_Activity;
import fendaRia.v725.tisyaplus.report_Total_Activity;

public class HistoryMenu {
	/**
	 * Read from "KEY_type" with a default of 1; a level above 1 unlocks the payment history and,
	 * together with a login, the reseller report.
	 */
	private final int userLevel;
	/**
	 * Defaults to -1 when "KEY_Parent" is missing, which keeps it below the 100 limit checked for
	 * the balance card and payment request cells.
	 */
	private final int parentId;
	/**
	 * Defaults to 0; only a value of 1 lets a user whose parent id is 100 or more open history
	 * cells 7 and 8.
	 */
	private final int category;
	private final String[] historyTitles;
	private final String[] reportTitles;
	private final ArrayList historyItems =new ArrayList();
    private final ArrayList reportItems =new ArrayList();
	private final ProgressDialog progressDialog;
	/**
	 * The name last chosen in the reseller spinner, set by ResellerSubmitListener and sent as the
	 * report's sub-user name.
	 */
	String selectedReseller;
	/**
	 * Replaced for each reseller dialog in loadResellers and read by the submit listener when its
	 * button is pressed.
	 */
	Spinner resellerSpinner;

	private final DeviceHelper connectionHelper;


	private String encryptedPayload;
	public Activity activity;
	/**
	 * Filled by loadResellers in the order of the server list, so index j in both arrays belongs
	 * to the same reseller.
	 */
	private String[] resellerNames,resellerIds;

	public HistoryMenu(Activity activity,String token){
		this.activity=activity;

		SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		userLevel = sharedPreferences.getInt("KEY_type", 1);
		parentId = sharedPreferences.getInt("KEY_Parent", -1);
		category = sharedPreferences.getInt("KEY_Cat", 0);
		// A single non-cancellable dialog is reused for every reseller request; it is shown just
		// before the post and dismissed in both the success and the error callback.
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);

		connectionHelper=new DeviceHelper(this.activity);

		historyTitles = new String[]{"History", "SMS", "Prepaid", "BillPay", "Ticket", "Receive", "Payment", "Balance Card","Payment Request"};
		// Grid positions follow the order of historyTitles, and the click listener below depends
		// on that order, so inserting a title shifts which activity each cell opens.
		for (int c=0;c<historyTitles.length;c++){
			historyItems.add(new ValueWrapper(historyTitles[c]));
		}

		// The activity's layout must contain gridView_history; otherwise findViewById returns null
		// and setAdapter throws NullPointerException.
		GridView gridView = (GridView) this.activity.findViewById(R.id.gridView_history);
		gridView.setAdapter(new TransactionTypeAdapter(this.activity,
					  R.layout.item_grid_history, historyItems));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Every cell checks for a network first; without one, only a toast appears and
				// nothing opens.
				if (connectionHelper.isNetworkAvailable()) {
					Intent i;
					if (position == 0) {
						i = new Intent(activity, HistoryFlexiActivity.class);
						// The first cell opens the general history with empty number, date range
						// and service extras, so the target screen receives empty strings rather
						// than missing keys.
						i.putExtra("KEY_number", "");
						i.putExtra("KEY_from", "");
						i.putExtra("KEY_to", "");
						i.putExtra("KEY_service", "");
						activity.startActivity(i);

					} else if (position == 1) {
						i = new Intent(activity, HistorySMSActivity.class);
						activity.startActivity(i);

					} else if (position == 2) {
						i = new Intent(activity, HistoryCardActivity.class);
						activity.startActivity(i);

					} else if (position == 3) {
						i = new Intent(activity, HistoryBillActivity.class);
						activity.startActivity(i);

					} else if (position == 4) {
						i = new Intent(activity, HistoryTicketActivity.class);
						activity.startActivity(i);

			        } else if (position == 5) {
						i = new Intent(activity, HistoryReceiveActivity.class);
						i.putExtra("KEY_payment_type", "1");
						activity.startActivity(i);

			        } else if (position == 6) {
						// With the default level 1, the payment cell shows the eligibility toast;
						// level 2 or higher opens it with payment type "1".
						if (userLevel > 1) {
							i = new Intent(activity, HistoryPaymentActivity.class);
							i.putExtra("KEY_payment_type", "1");
							activity.startActivity(i);
						}
			            else{
			              	Toast.makeText(activity,"You are not Eligible to view this page.", Toast.LENGTH_SHORT).show();
						}
					} else if (position == 7) {
						// Blocked only when both conditions hold: parent id 150 with category 0
						// gets the toast, while parent id 150 with category 1, or the default -1,
						// opens the balance card history.
						if (parentId >= 100 && category != 1) {
							Toast.makeText(activity, "You are not Eligible to view this page.", Toast.LENGTH_SHORT).show();
						} else {
							i = new Intent(activity, HistoryBalanceCardActivity.class);
							activity.startActivity(i);
						}
					} else if (position == 8) {
						if (parentId >= 100 && category != 1) {
							Toast.makeText(activity, "You are not Eligible to view this page.", Toast.LENGTH_SHORT).show();
						} else {
							i = new Intent(activity, history_BankPay_Activity.class);
							activity.startActivity(i);
						}
					}
				} else {
					Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
				}
			}

		});

		// Report titles also map to click positions by their order: cells 0 to 4 open the profit
		// and loss screen with option "" to "4", cell 5 opens the total report and cell 6 loads
		// the reseller list.
		reportTitles = new String[]{"Daily Report", "This Month", "Last Month", "3 Month", "6 Month", "Total Report", "Reseller Report"};
		for (int i=0;i<reportTitles.length;i++){
			reportItems.add(new ValueWrapperAlt(reportTitles[i]));
		}

		    gridView = (GridView) this.activity.findViewById(R.id.gridView_report);
		    gridView.setAdapter(new ReportMenuAdapter(this.activity,
						R.layout.item_grid_report,reportItems));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					if (connectionHelper.isNetworkAvailable()) {
						if (position == 0) {
							// Only the daily report passes a real date, today's date from the
							// device clock formatted as year-month-day in the default locale; the
							// other periods pass a label as KEY_date.
							String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
							Intent i = new Intent(
									  activity, report_ProfitLoss_Activity.class);
							i.putExtra("KEY_date", formattedDate);
							i.putExtra("KEY_REPORT_OPTION", "");
							activity.startActivity(i);
						} else if (position == 1) {
							Intent i = new Intent(activity,
									report_ProfitLoss_Activity.class);
							i.putExtra("KEY_date", "This Month ");
							i.putExtra("KEY_REPORT_OPTION", "1");
							activity.startActivity(i);
						} else if (position == 2) {
							// Periods reaching one month back or more, and the reseller report,
							// need AppConfig.getLoggedIn() to be true; otherwise the
							// free-application toast is shown.
							if (AppConfig.getLoggedIn()) {
								Intent i = new Intent(
										  activity, report_ProfitLoss_Activity.class);
								i.putExtra("KEY_date", "Last Month ");
								i.putExtra("KEY_REPORT_OPTION", "2");
								activity.startActivity(i);
							} else {
								Toast.makeText(
										  activity,
										  "Not Available in Free Application.",
										Toast.LENGTH_SHORT).show();
							}
						} else if (position == 3) {
							if (AppConfig.getLoggedIn()) {
								Intent i = new Intent(
										  activity, report_ProfitLoss_Activity.class);
								i.putExtra("KEY_date", "Last 3 Months ");
								i.putExtra("KEY_REPORT_OPTION", "3");
								activity.startActivity(i);
							} else {
								Toast.makeText(
										  activity,
										  "Not Available in Free Application.",
										Toast.LENGTH_SHORT).show();
							}
						} else if (position == 4) {
							if (AppConfig.getLoggedIn()) {
								Intent i = new Intent(
										  activity, report_ProfitLoss_Activity.class);
								i.putExtra("KEY_date", "Last 6 Months ");
								i.putExtra("KEY_REPORT_OPTION", "4");
								activity.startActivity(i);
							} else {
								Toast.makeText(
										  activity,
										  "Not Available in Free Application.",
										Toast.LENGTH_SHORT).show();
							}
						} else if (position == 5) {
							Intent i = new Intent(
									  activity, report_Total_Activity.class);
							i.putExtra("KEY_REPORT_TYPE", "Total Report");
							i.putExtra("KEY_REPORT_OPTION", "0");
							activity.startActivity(i);
						} else if (position == 6) {
							// The reseller list also needs a level above 1, and a logged-in
							// level-1 user gets the same free-application toast.
							if (AppConfig.getLoggedIn() && userLevel > 1) {
								loadResellers();
							} else {
								Toast.makeText(
										  activity,
										  "Not Available in Free Application.",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(activity, "No Internet Connection.",
								Toast.LENGTH_SHORT).show();
					}
							  }
			
			});

	}
	private void loadResellers() {
		// The username and level go into a plain HashMap, and its toString form (braces around
		// key=value pairs, in no fixed order) is the text that gets encrypted.
		Map jsonParams = new HashMap(); 
		jsonParams.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
		jsonParams.put("KEY_USERLEVEL", String.valueOf(userLevel));
        String customerInfo=jsonParams.toString();
         try {
		     // If encryption throws, the method returns before the progress dialog is shown, so
		     // the click has no visible effect.
		     encryptedPayload=AesCrypto.encrypt(customerInfo);
			} catch (Exception e) {
				return;
			}		
		progressDialog.show();
		// The encrypted text is sent as the single KEY_DATA form field to the rsListReport path on
		// the configured server.
		String link = AppConfig.getServerUrl() + "/rsListReport";
		Map<String, String> params = new HashMap<String, String>();
		params.put("KEY_DATA", encryptedPayload);

		final HistoryMenu menu = this;
		ApiClient.getInstance(activity)
          .postRequest(link, params, response -> {
				// The progress dialog is dismissed first so it closes even when decrypting or
				// parsing fails below; such failures then show "Server Response Error..".
				menu.progressDialog.dismiss();
				try {
					String reInfo = AesCrypto.decrypt(response);
					JSONObject jsonData = new JSONObject(reInfo);
					int success = jsonData.getInt("success");
					// Only success 1 builds the dialog. The reply must then hold a "list" array
					// whose objects each have "id" and "username", and a missing key throws into
					// the catch below.
					if (success == 1) {
						JSONArray list = jsonData
								  .getJSONArray("list");
						// Both arrays are replaced on every successful load and sized to the list,
						// so names from an earlier request never carry over.
						menu.resellerIds = new String[list.length()];
						menu.resellerNames = new String[list.length()];
						for (int j = 0; j < list.length(); j++) {
							JSONObject item = list.getJSONObject(j);
							String rsId = item.getString("id");
							String rsName = item.getString("username");
							menu.resellerIds[j] = rsId;
							menu.resellerNames[j] = rsName;
						}
						final Dialog dialog = new Dialog(menu.activity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_reseller_list);
						// The window is sized to wrap content before show and again through copied
						// attributes after show, so a size change has to be made in both places.
						dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
						dialog.setCancelable(false);  
						dialog.show();
						WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
						Window window = dialog.getWindow();
						layoutParams.copyFrom(window.getAttributes());
						layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
						layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
						window.setAttributes(layoutParams);

						menu.resellerSpinner = (Spinner) dialog.findViewById(R.id.spinnerRsList);
						Button btnSubmit=(Button) dialog.findViewById(R.id.btn_sumbit);
						Button btnCancel=(Button) dialog.findViewById(R.id.btn_cancel);

						// The spinner shows names in list order, so its selected position matches
						// the same index in resellerIds.
						ArrayAdapter resellerList = new ArrayAdapter(menu.activity, android.R.layout.simple_spinner_item, menu.resellerNames);
						resellerList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						menu.resellerSpinner.setAdapter(resellerList);

						btnSubmit.setOnClickListener(new ResellerSubmitListener(menu, dialog));

						btnCancel.setOnClickListener(new ResellerCancelListener(menu, dialog));

					} else {
						String message = jsonData
								  .getString("error");
						// Any success value other than 1 is passed on with the server's "error"
						// text; a missing "error" key throws and shows "Server Response Error..".
						AppConfig.handleHttpError(success, message);
					}
				} catch (Exception e) {
					Toast.makeText(menu.activity, "Server Response Error..", Toast.LENGTH_SHORT).show();
				}
			}, error -> {
				menu.progressDialog.dismiss();
				// A transport failure shows the error object's toString text instead of a fixed
				// message.
				Toast.makeText(menu.activity, error.toString(),
						Toast.LENGTH_SHORT).show();
			});




	}

	/**
	 * Starts the reseller report for the name chosen in the spinner; with an empty list nothing is
	 * chosen and the dialog only closes.
	 */
	static class ResellerSubmitListener implements View.OnClickListener {
		final HistoryMenu menu;
		final Dialog dialog;

		ResellerSubmitListener(HistoryMenu menu, Dialog dialog) {
			this.menu = menu;
			this.dialog = dialog;
		}

		@Override

		public void onClick(View v) {
			if (menu.resellerSpinner.getSelectedItem() == null) { dialog.dismiss(); return; }
			menu.selectedReseller = menu.resellerSpinner.getSelectedItem()
					  .toString();
			// The dialog is dismissed before the report activity starts; the report is opened by
			// the reseller's user name with option "0".
			dialog.dismiss();
			Intent i = new Intent(menu.activity,
					report_Reseller_Activity.class);
			i.putExtra("KEY_subUserName", menu.selectedReseller);
			i.putExtra("KEY_REPORT_TYPE", "Reseller Report");
			i.putExtra("KEY_REPORT_OPTION", "0");
			menu.activity.startActivity(i);
		}
	}

	/**
	 * Only closes the dialog; the loaded arrays and spinner stay on the menu until the next load
	 * replaces them.
	 */
	static class ResellerCancelListener implements View.OnClickListener {
		final HistoryMenu menu;
		final Dialog dialog;

		ResellerCancelListener(HistoryMenu menu, Dialog dialog) {
			this.menu = menu;
			this.dialog = dialog;
		}

		@Override
		
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
}
