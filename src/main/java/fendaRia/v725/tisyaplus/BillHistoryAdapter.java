/*
 * Shows a paged list of bill payment records in a RecyclerView and lets the user open, print or
 * share one record. Rows are either bills or null placeholders that show a spinner, and a scroll
 * listener asks the host for more rows when the user nears the end. Shop details are read from
 * shared preferences once, in the constructor, and are reused in every receipt. Tapping a row
 * copies that bill's fields into its holder and opens a details dialog. The dialog's print and
 * share buttons both read those copied fields, so they reflect the most recently tapped bill.
 */
package fendaRia.v725.tisyaplus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.recharge.ActionCallback;
import app.recharge.AppConfig;
import app.recharge.BillHistoryItem;
import app.recharge.ServiceDatabaseHelper;

import static app.recharge.PrinterCommands.ALIGN_CENTER;
import static app.recharge.PrinterCommands.ALIGN_LEFT_ALT;
import static app.recharge.PrinterCommands.MODE_DOUBLE_HEIGHT;
import static app.recharge.PrinterCommands.MODE_EMPHASIZED;
import static app.recharge.PrinterCommands.MODE_NORMAL_ALT;

/**
 * A null entry in the list is a loading row, and any other entry is cast to BillHistoryItem, so
 * the list must hold only those two kinds of values.
 */
public class BillHistoryAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The constructor replaces this with the caller's list object, so changes the caller makes to
     * that list appear here once the adapter is notified.
     */
    private ArrayList items = new ArrayList();

    private final ServiceDatabaseHelper dbHelper;
    /**
     * Stays true from the moment a load-more request fires until the host calls resetLoading, so
     * scrolling in between cannot fire a second request.
     */
    private boolean loading;
    /**
     * May be null; the scroll listener then skips the callback but still sets loading, so no
     * further request fires until resetLoading.
     */
    private ActionCallback loadMoreListener;

    private final SharedPreferences prefs;
    private final int VIEW_TYPE_BILL = 1, VIEW_TYPE_PROGRESS = 0;
    /**
     * Refreshed on every scroll event and read only inside the scroll listener.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private final int loadThreshold = 5;

    /**
     * Read from preferences once in the constructor, so a later change to the stored values is not
     * seen by this adapter.
     */
    private String brand = "";
    private String address = "";
    private String fullName = "";

    private final String PREF_NAME = "MyPref";

    /**
     * Stored at adapter level, so every holder's print call reuses and overwrites the same
     * reference.
     */
    private OutputStream printStream;

    /**
     * Icon files are looked up by name in a folder named after the app, inside the public
     * Downloads directory.
     */
    private final String downloadDir;
    private final String filterText = "", sortOrder = "";



    /**
     * The RecyclerView is needed only to attach the load-more scroll listener. That happens only
     * when the view already has a LinearLayoutManager, so the layout manager must be set before
     * the adapter is built.
     */
    public BillHistoryAdapter(Context context, ArrayList items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        String appDir = AppConfig.getAppName();
        // The path is built once, so each bind reuses it without querying external storage again.
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS ) + "/"+appDir;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Fires when the end is within loadThreshold rows of the last visible one. For
                    // example, with 20 rows and last visible position 15, 20 <= 15 + 5 is true and
                    // more rows are requested. At position 14, 20 <= 19 is false and nothing
                    // happens.
                    if (!loading && (totalItemCount <= (lastVisibleItem + loadThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onAction();
                        }
                        // Set after the callback, so a listener that calls resetLoading
                        // synchronously is overridden; hosts should reset only after the new rows
                        // arrive.
                        loading = true;
                    }
                }
            });
        }


        // Missing keys give empty strings, so brand and name lines in receipts print blank rather
        // than failing.
        brand = prefs.getString("KEY_server_brand", "");
        address = prefs.getString("KEY_address", "");
        fullName = prefs.getString("KEY_fullName", "");
        dbHelper = new ServiceDatabaseHelper(context);


        // The DeviceHelper instance is discarded; the constructor call and BluetoothConnectTask
        // run on every adapter creation.
        new DeviceHelper(context);
        new DeviceHelper.BluetoothConnectTask().execute();


    }




    /**
     * The host calls this after it has appended the next page, which allows the scroll listener to
     * request again.
     */
    public void resetLoading(){
        loading = false;
    }

    /**
     * Called by the host, usually right after construction; until then, reaching the end only sets
     * loading.
     */
    public void setOnLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data exists.
        if (items != null) {
            return items.size();
        }
        else return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Chooses the row layout; a null entry, for example one appended by the host while a page
        // loads, becomes a spinner row.
        return items.get(position) != null ? VIEW_TYPE_BILL : VIEW_TYPE_PROGRESS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress holders are created only for null entries, so the else branch binds the
        // spinner.
        if (holder instanceof BillViewHolder) {
            BillHistoryItem billItem = (BillHistoryItem) items.get(position);

            String billTitle = billItem.getProviderName();
            String billAmount = billItem.getAmount();
            String billCost = billItem.getCost();
            String billBalance = billItem.getBalance();
            String billTid = billItem.getTrxId();
            int billStatus = billItem.getStatus();
            int serviceId = billItem.getServiceId();
            String billDatime = billItem.getTime();
            String providerBrand = billItem.getBrand();

            String providerImg = "";

            BillViewHolder billViewHolder = (BillViewHolder) holder;
            billViewHolder.titleText.setText(billTitle);
            billViewHolder.amountText.setText(billAmount);
            billViewHolder.costText.setText(billCost);
            billViewHolder.balanceText.setText(billBalance);


            // Pending and in-process bills hide the transaction ID, while failed, cancelled and
            // completed bills show it. Status 5 is displayed the same as 3.
            if (billStatus == 0){
                billViewHolder.tIdText.setVisibility(View.GONE);
                billViewHolder.timeText.setText(billDatime);
                billViewHolder.statusText.setText("PENDING");
                billViewHolder.statusText.setTextSize(10);
                billViewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
            }

            if (billStatus == 1){
                billViewHolder.tIdText.setVisibility(View.GONE);
                billViewHolder.timeText.setText(billDatime);
                billViewHolder.statusText.setText("Process");
                billViewHolder.statusText.setTextSize(10);
                billViewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
            }

            if (billStatus == 2){
                billViewHolder.tIdText.setVisibility(View.VISIBLE);
                billViewHolder.tIdText.setText(billTid);
                billViewHolder.timeText.setVisibility(View.VISIBLE);
                billViewHolder.timeText.setText(billDatime);
                billViewHolder.statusText.setText("Failed");
                billViewHolder.statusText.setTextSize(10);
                billViewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
            }

            if (billStatus == 3 || billStatus == 5){
                billViewHolder.tIdText.setVisibility(View.VISIBLE);
                billViewHolder.tIdText.setText(billTid);
                billViewHolder.timeText.setVisibility(View.VISIBLE);
                billViewHolder.timeText.setText(billDatime);
                billViewHolder.statusText.setText("Cancel");
                billViewHolder.statusText.setTextSize(10);
                billViewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
            }

            if (billStatus == 4){
                billViewHolder.tIdText.setVisibility(View.VISIBLE);
                billViewHolder.tIdText.setText(billTid);
                billViewHolder.timeText.setVisibility(View.VISIBLE);
                billViewHolder.timeText.setText(billDatime);
                billViewHolder.statusText.setText("Complete");
                billViewHolder.statusText.setTextSize(11);
                billViewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
            }



            // A serviceId of zero or less leaves billImage empty, so a recycled holder shows nothing
            // of the bill it showed before.
            if (serviceId > 0) {
                // Looks up the service row for this bill; the icon file name is read from column
                // 6, and when several rows match, the last one wins.
                Cursor cursor = dbHelper.getServiceDetailsByType(String.valueOf(serviceId));

                // An empty result leaves providerImg as the empty string, which then fails the
                // length check below.
                if (cursor.getCount() > 0 ) {
                    while (cursor.moveToNext()) {
                        providerImg = cursor.getString(6);
                    }
                }
                cursor.close();

                // A stored name shorter than three characters is treated as missing, and the brand
                // is used instead. For example, brand "Sky Net" gives "skynet.png" inside
                // downloadDir.
                if (providerImg.length() < 3) providerImg = providerBrand.toLowerCase().replaceAll(" ","")+".png";
                String serviceIcon = downloadDir+"/"+providerImg;

                final File file = new File(serviceIcon);
                // With no icon file on disk, a text icon is drawn from the brand over the default
                // button background.
                if (file.exists()) {
                    Bitmap logo = BitmapFactory.decodeFile(serviceIcon);
                    // Clears the text icon's background that a recycled holder may still carry.
                    billViewHolder.billImage.setBackgroundResource(0);
                    billViewHolder.billImage.setImageBitmap(logo);

                } else {
                    String providerName = billItem.getBrand().toUpperCase().replaceAll(" ","");
                    // Takes the first three letters of the brand with spaces removed for the text
                    // icon; a shorter brand is shown whole.
                    String nameThreeLetters = providerName.substring(0, Math.min(3, providerName.length()));
                    billViewHolder.billImage.setBackgroundResource(R.drawable.button_background_default);
                    Bitmap textBitmap = AppConfig.createTextBitmap(nameThreeLetters, 14);
                    billViewHolder.billImage.setImageBitmap(textBitmap);
                }
            } else {
                billViewHolder.billImage.setBackgroundResource(0);
                billViewHolder.billImage.setImageDrawable(null);
            }

            // Kept on the holder so the click listener can read the bill this holder currently
            // shows, even after recycling.
            billViewHolder.billItem = billItem;

        }else{
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the bill type gets the progress layout.
        if (viewType == VIEW_TYPE_BILL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_bill_history, parent, false);
            return new BillViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * Non-static so it can reach the adapter's context, shop details and printStream. Its string
     * fields are filled on each click and are then read by printReceipt and shareReceipt.
     */
    public class BillViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout imageLayout;
        public ImageView billImage;
        public TextView titleText;
        public TextView amountText;
        public TextView costText;
        public TextView balanceText;
        public TextView tIdText;
        public TextView timeText;
        public TextView statusText;
        /**
         * Replaced on every bind, so a click always acts on the bill currently shown in this row.
         */
        public BillHistoryItem billItem;

        /**
         * Start as empty strings and hold values only after the row is tapped; both receipt
         * methods run from the dialog, so by then they are filled.
         */
        public String referId = "";
        public String posId = "";
        public String senderName = "";
        public String providerName = "";
        public String areaName = "";
        public String accountName = "";
        public String accountId = "";
        public String amount = "";
        public String cost = "";
        public String trxId = "";
        public String billNo = "";
        public String updateTime = "";
        public String ipAddress = "";
        public int    status = 0;


        public BillViewHolder(View view) {
            super(view);

            imageLayout = (LinearLayout) view.findViewById(R.id.image_layout);
            billImage    = (ImageView) view.findViewById(R.id.image_bill_history);

            titleText   = (TextView) view.findViewById(R.id.tv_bill_title);
            amountText  = (TextView) view.findViewById(R.id.tv_bill_amount);
            costText    = (TextView) view.findViewById(R.id.tv_bill_cost);
            balanceText = (TextView) view.findViewById(R.id.tv_bill_bal);
            tIdText     = (TextView) view.findViewById(R.id.tv_bill_tId);
            timeText    = (TextView) view.findViewById(R.id.tv_bill_time);
            statusText  = (TextView) view.findViewById(R.id.tv_bill_status);

            // The listener is attached once per holder, not per bind, and it reads billItem at
            // click time, so recycling does not leave it pointing at an old bill.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Copies every field the dialog and receipts need from the bill into the
                    // holder in a single step.
                    referId       = billItem.getReferId();
                    posId         = billItem.getPosId();
                    senderName    = billItem.getSenderName();
                    providerName  = billItem.getProviderName();
                    areaName      = billItem.getAreaName();
                    accountName   = billItem.getAccountName();
                    accountId     = billItem.getAccountId();
                    amount        = billItem.getAmount();
                    cost          = billItem.getCost();
                    trxId         = billItem.getTrxId();
                    billNo        = billItem.getBillNo();
                    updateTime    = billItem.getUpdateTime();
                    ipAddress     = billItem.getIpAddress();
                    status        = billItem.getStatus();


                    // Create a Dialog instance
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_details_bill);
                    // The first size fills the window, and after show() the height is reset to
                    // wrap the content, giving a full-width dialog sized to its views.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The back button and outside touches do not close the dialog; each of the
                    // three buttons dismisses it.
                    dialog.setCancelable(false);
                    dialog.show();
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(layoutParams);

                    // Find and initialize views within the Dialog
                    TextView tvSender    = (TextView) dialog.findViewById(R.id.tv_sender);
                    TextView tvProvider  = (TextView) dialog.findViewById(R.id.tv_provider);
                    TextView tvArea      = (TextView) dialog.findViewById(R.id.tv_area);
                    TextView tvAccName   = (TextView) dialog.findViewById(R.id.tv_acc_name);
                    TextView tvAccId     = (TextView) dialog.findViewById(R.id.tv_acc_id);

                    TextView tvBillAmount     = (TextView) dialog.findViewById(R.id.tv_bill_amount);
                    TextView tvBillCost       = (TextView) dialog.findViewById(R.id.tv_bill_cost);
                    TextView tvBillStatus     = (TextView) dialog.findViewById(R.id.tv_bill_status);
                    TextView tvBillTid        = (TextView) dialog.findViewById(R.id.tv_bill_tid);
                    TextView tvBillNo         = (TextView) dialog.findViewById(R.id.tv_bill_no);
                    TextView tvBillDate       = (TextView) dialog.findViewById(R.id.tv_bill_date);
                    TextView tvBillIp         = (TextView) dialog.findViewById(R.id.tv_bill_ip);


                    Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
                    Button btnPrint = (Button) dialog.findViewById(R.id.btn_print);
                    Button btnSend  = (Button) dialog.findViewById(R.id.btn_send);

                    // set data into the Dialog views
                    tvSender.setText(senderName);
                    tvProvider.setText(providerName);
                    tvArea.setText(areaName);
                    tvAccName.setText(accountName);
                    tvAccId.setText(accountId);
                    tvBillNo.setText(billNo);
                    tvBillAmount.setText(amount);
                    tvBillCost.setText(cost);
                    tvBillTid.setText(trxId);
                    tvBillDate.setText(updateTime);
                    tvBillIp.setText(ipAddress);

                    // Uses the same status mapping as the row, with status 5 shown as Cancel, but
                    // keeps the default text size.
                    if (status == 0){
                        tvBillStatus.setText("Pending");
                        tvBillStatus.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
                    }
                    if (status == 1){
                        tvBillStatus.setText("Process");
                        tvBillStatus.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
                    }
                    if (status == 2){
                        tvBillStatus.setText("Failed");
                        tvBillStatus.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
                    }

                    if (status == 3 || status == 5){
                        tvBillStatus.setText("Cancel");
                        tvBillStatus.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
                    }

                    if (status == 4){
                        tvBillStatus.setText("Complete");
                        tvBillStatus.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
                    }


                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog closes first, so any toast from printing shows over the list.
                    btnPrint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            printReceipt();
                        }
                    });

                    // Closes the dialog before opening the share chooser.
                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            shareReceipt();
                        }
                    });
                }
            });
        }


        /**
         * Streams the receipt to the printer output stream from AppConfig as a sequence of
         * alignment and mode commands followed by text. Address, account name, bill number and
         * transaction ID lines are optional, and the rest always print.
         */
        private void printReceipt() {
            OutputStream outputStream = AppConfig.getOutputStream();

            // A null stream means no printer is set, and only a toast is shown.
            if (outputStream != null) {
                Toast.makeText(context, "Printing...", Toast.LENGTH_SHORT).show();

                // Stamps the time of printing, not the bill time. The pattern pairs a 24-hour hour
                // with an AM or PM marker, for example 14:05 prints as 14:05 PM.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm a");
                Date currentTime = new Date();

                // The stream is fetched again after the null check, and that second reference is
                // the one written to.
                printStream = AppConfig.getOutputStream();
                try {
                    printStream.write("\n".getBytes());
                    printStream.write(ALIGN_CENTER);
                    printStream.write(MODE_EMPHASIZED);
                    printStream.write(brand.getBytes());
                    printStream.write("\n".getBytes());
                    // Writes the single byte 10, an ASCII line feed, which adds a blank line after
                    // the preceding newline.
                    printStream.write(10);

                    // AppConfig.isNotBlank gates the shop address line, so an empty stored address
                    // prints nothing.
                    if (AppConfig.isNotBlank(address)) {
                        printStream.write(ALIGN_CENTER);
                        printStream.write(MODE_NORMAL_ALT);
                        printStream.write(address.getBytes());
                        printStream.write("\n".getBytes());
                        printStream.write(10);
                    }

                    printStream.write(ALIGN_CENTER);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());
                    printStream.write(10);

                    printStream.write(ALIGN_LEFT_ALT);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write(("Date & Time: " + dateFormat.format(currentTime)).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(ALIGN_LEFT_ALT);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write(("POS ID: " + posId).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(ALIGN_LEFT_ALT);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write(("Operator Name: " +fullName).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(ALIGN_CENTER);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());
                    printStream.write(10);
                    printStream.write(ALIGN_LEFT_ALT);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write(("Details of BillPay").getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(ALIGN_CENTER);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());
                    printStream.write(10);
                    printStream.write(ALIGN_LEFT_ALT);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write(providerName.getBytes());
                    printStream.write("\n".getBytes());

                    // Skips account names that are blank or that contain N/A anywhere, for example
                    // "N/A (guest)".
                    if (AppConfig.isNotBlank(accountName) && !accountName.contains("N/A")) {
                        printStream.write(ALIGN_LEFT_ALT);
                        printStream.write(MODE_NORMAL_ALT);
                        printStream.write(("Account Name: " + accountName).getBytes());
                        printStream.write("\n".getBytes());
                    }

                    printStream.write(ALIGN_LEFT_ALT);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write(("Account ID: " + accountId).getBytes());
                    printStream.write("\n".getBytes());

                    if (AppConfig.isNotBlank(billNo) && !billNo.contains("N/A")) {
                        printStream.write(ALIGN_LEFT_ALT);
                        printStream.write(MODE_NORMAL_ALT);
                        printStream.write(("Bill No: " + billNo).getBytes());
                        printStream.write("\n".getBytes());
                    }

                    printStream.write(ALIGN_LEFT_ALT);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write(("Amount: " + amount).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(ALIGN_LEFT_ALT);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write(("Refer ID: " + referId).getBytes());
                    printStream.write("\n".getBytes());

                    // A transaction ID of three characters or fewer is not printed, for example
                    // "N/A" or "-".
                    if (trxId.length() > 3) {
                        printStream.write(ALIGN_LEFT_ALT);
                        printStream.write(MODE_NORMAL_ALT);
                        printStream.write(("TRXID: " + trxId).getBytes());
                        printStream.write("\n".getBytes());
                    }

                    printStream.write(ALIGN_LEFT_ALT);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write(("Update Time: " + updateTime).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(ALIGN_CENTER);
                    printStream.write(MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());
                    printStream.write(ALIGN_CENTER);
                    printStream.write(MODE_DOUBLE_HEIGHT);
                    printStream.write("Thank You".getBytes());
                    // The three extra newlines and a line feed add paper feed after the thank-you
                    // line.
                    printStream.write("\n\n\n".getBytes());
                    printStream.write(10);

                } catch (Exception ex) {
                    Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Builds a plain-text receipt from the holder fields. It uses the same optional-line rules
         * as printing but leaves out the date, POS ID and operator name.
         */
        private void shareReceipt() {
            // Create the share message
            StringBuilder shareMessage = new StringBuilder();
            shareMessage.append("Brand: " + brand);
            shareMessage.append("\nProvider: " + providerName);
            // Account name and bill number lines are skipped when blank or when they contain N/A,
            // and the transaction ID line when it has three characters or fewer.
            if (AppConfig.isNotBlank(accountName) && !accountName.contains("N/A")) {
                shareMessage.append("\nAccount Name: " + accountName);
            }
            shareMessage.append("\nAccount ID: " + accountId);
            if (AppConfig.isNotBlank(billNo) && !billNo.contains("N/A")) {
                shareMessage.append("\nBill No: " + billNo);
            }
            shareMessage.append("\nAmount: " + amount);
            shareMessage.append("\nRefer ID: " + referId);
            if (trxId.length() > 3) {
                shareMessage.append("\nTRXID: " + trxId);
            }
            shareMessage.append("\nUpdate Time: " + updateTime);

            String messageText = shareMessage.toString();

            // Create and launch the sharing intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
            // Starts the system chooser from the adapter's context, which is the context the
            // adapter was built with.
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        }

    }

    /**
     * Static because it needs nothing from the adapter, and it holds only the spinner view that
     * onBindViewHolder sets to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
