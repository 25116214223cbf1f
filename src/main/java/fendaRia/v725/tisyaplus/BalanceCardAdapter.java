/*
 * Shows a paged list of balance-card records in a RecyclerView and lets the user print or share a
 * single card. A null entry in the list shows as a spinner row and any other entry as a card row.
 * A scroll listener asks for the next page when the user nears the end, then blocks further
 * requests until resetLoading is called. Tapping a row opens a detail dialog, and its buttons send
 * a receipt to the printer stream held by AppConfig or share a text summary. Both outputs use the
 * brand, address and operator name read from shared preferences in the constructor, and both mask
 * the PIN.
 */
package fendaRia.v725.tisyaplus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import app.recharge.BalanceCardItem;
import app.recharge.AppConfig;
import app.recharge.PrinterCommands;

/**
 * Adapter for a list that mixes card items with null placeholders; the view type of each row
 * depends only on whether its entry is null.
 */
public class BalanceCardAdapter extends RecyclerView.Adapter {

    /**
     * Built once in the constructor from the public Downloads directory plus the app name;
     * onBindViewHolder looks here for the card image file.
     */
    private final String appFolder;

    private final Context context;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's own list and sees
     * whatever the caller has added before notifying.
     */
    private ArrayList items = new ArrayList<>();

    /**
     * getItemViewType returns one of these two codes and onCreateViewHolder picks a layout from
     * it; TYPE_PROGRESS marks a null entry.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_PROGRESS = 0;

    /**
     * Both are refreshed on every scroll event and are read only by the load-more check.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Load-more fires when at most this many rows remain after the last visible one. With 40 rows
     * it fires once the last visible position reaches 35 (40 <= 35+5) and not at 34 (40 > 39).
     */
    private final int LOAD_MORE_THRESHOLD = 5;

    /**
     * Gate that keeps load-more from firing again on every scroll event; only resetLoading clears
     * it.
     */
    private boolean isLoading;
    private ActionCallback loadMoreListener;

    /**
     * Printed on receipts and put in shared text. They are read once in the constructor, so later
     * preference changes only appear in a new adapter.
     */
    private String brandName = "", address = "", operatorName = "";

    private final String PREF_NAME = "MyPref";
    private final SharedPreferences prefs;
    /**
     * Taken from AppConfig each time printReceipt runs; this class never opens or closes it.
     */
    private OutputStream printStream;

    /**
     * Wires up the load-more listener, caches the profile strings from preferences, and starts the
     * DeviceHelper connect task every time an adapter is created.
     */
    public BalanceCardAdapter(Context mContext, ArrayList dataList, RecyclerView recyclerView) {
        context = mContext;
        items = dataList;
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String appName = AppConfig.getAppName();
        appFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appName;

        // With any layout manager other than LinearLayoutManager no scroll listener is added, so
        // load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView $recyclerView, int dx, int dy) {
                    super.onScrolled($recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Both parts must hold: no request may be pending, and the end of the data
                    // must be within the threshold of the last visible row.
                    if (!isLoading && totalItemCount <= lastVisibleItem + LOAD_MORE_THRESHOLD) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onAction();
                        }
                        // The flag is set after onAction returns, so a resetLoading call made
                        // synchronously inside the callback is overwritten. The reset must come
                        // after the page has arrived.
                        isLoading = true;
                    }
                }
            });
        }

        // A missing key falls back to an empty string, so a receipt then prints an empty brand
        // line and the share text reads "Brand: ".
        brandName = prefs.getString("KEY_server_brand", "");
        address = prefs.getString("KEY_address", "");
        operatorName = prefs.getString("KEY_fullName", "");

        // The helper is built with the adapter's context before its connect task runs; execute()
        // is called with no arguments.
        DeviceHelper devHelper = new DeviceHelper(mContext);
        DeviceHelper.BluetoothConnectTask connectTask = new DeviceHelper.BluetoothConnectTask();
        connectTask.execute();
    }

    /**
     * The owner calls this once the next page has been added, so scrolling can request another
     * page.
     */
    public void resetLoading() {
        isLoading = false;
    }

    /**
     * Without a listener the threshold check still sets isLoading, so nothing more is requested
     * until resetLoading.
     */
    public void setLoadMoreListener(ActionCallback actionCallback) {
        loadMoreListener = actionCallback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null entries are treated as BalanceCardItem by onBindViewHolder, which casts them
        // without checking.
        if (items.get(position) != null) return TYPE_ITEM;
        else return TYPE_PROGRESS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ItemViewHolder) {
            // This cast throws ClassCastException if a non-null entry is of any other type.
            BalanceCardItem balanceCardItem = (BalanceCardItem) items.get(position);

            String rNumber = balanceCardItem.getNumber();
            String rAmount = balanceCardItem.getAmount();
            String rCost = balanceCardItem.getCost();
            String rSerialNo = balanceCardItem.getSerial();
            String rCreateDate = balanceCardItem.getCreateDate();
            String rUseTime = balanceCardItem.getUseTime();
            String rStatus = balanceCardItem.getStatus();

            ItemViewHolder userViewHolder = (ItemViewHolder) holder;

            // A "0" is put in front of the stored number, so "123" shows as "0123". The dialog,
            // receipt and share text do the same.
            userViewHolder.cardNumberText.setText("0" + rNumber);
            userViewHolder.amountText.setText(rAmount);
            userViewHolder.costText.setText(rCost);
            userViewHolder.serialText.setText(rSerialNo);
            userViewHolder.createDateText.setText(rCreateDate);

            // Any status that contains "not" in any case, such as "Not Used", gets the small
            // pending style and hides the use time. Every other status shows the use time in the
            // completed style. Both branches set visibility because the row views are reused.
            if (rStatus.toLowerCase().contains("not")) {
                userViewHolder.statusText.setText(rStatus);
                userViewHolder.useTimeText.setVisibility(View.GONE);
                userViewHolder.statusText.setTextSize(11);
                userViewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
            } else {
                userViewHolder.useTimeText.setVisibility(View.VISIBLE);
                userViewHolder.useTimeText.setText(rUseTime);
                userViewHolder.statusText.setText(rStatus);
                userViewHolder.statusText.setTextSize(13);
                userViewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
            }

            // Load and set image
            String cardName = "balance card";
            // Spaces are removed, so the file looked for is always balancecard.png in appFolder.
            cardName = cardName.replaceAll(" ", "");
            final String imagePath = appFolder + "/" + cardName + ".png";
            File imageFile = new File(imagePath);
            // When the image exists it is decoded from disk again on every bind. Otherwise a
            // generated "BC" text bitmap is shown on the default button background.
            if (imageFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
                userViewHolder.cardImage.setImageBitmap(myBitmap);
            } else {
                userViewHolder.cardImage.setBackgroundResource(R.drawable.button_background_default);
                userViewHolder.cardImage.setImageBitmap(AppConfig.createTextBitmap("BC", 14));
            }

            // Storing the bound item on the holder lets the click listener read the row shown now,
            // not the row the view was first created for.
            userViewHolder.item = balanceCardItem;

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Inflates the card-row layout or the spinner layout, chosen by the code from getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_balance_card_history, viewGroup, false);
            holder = new ItemViewHolder(itemView);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            holder = new ProgressViewHolder(view);
        }
        return holder;
    }

    /**
     * Static because it needs no adapter state; binding only sets its bar to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * A non-static inner class, because printing and sharing read the adapter's context and cached
     * profile strings.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public BalanceCardItem item;
        public ImageView cardImage;
        public TextView cardNumberText, amountText, costText, serialText, createDateText, useTimeText, statusText;

        /**
         * Filled from the bound item when the row is tapped; printReceipt and shareDetails read
         * these copies after the dialog has been dismissed.
         */
        public String posId = "", number = "", amount = "", serial = "", pin = "", createDate = "";

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.image_layout);
            cardImage = (ImageView) itemView.findViewById(R.id.image_bal_card_history);
            cardNumberText = (TextView) itemView.findViewById(R.id.tv_bal_card_number);
            amountText = (TextView) itemView.findViewById(R.id.tv_bal_card_amount);
            costText = (TextView) itemView.findViewById(R.id.tv_bal_card_cost);
            serialText = (TextView) itemView.findViewById(R.id.tv_bal_card_serial);
            createDateText = (TextView) itemView.findViewById(R.id.tv_bal_card_c_date);
            useTimeText = (TextView) itemView.findViewById(R.id.tv_bal_card_use_time);
            statusText = (TextView) itemView.findViewById(R.id.tv_bal_card_status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the item's values at tap time, so what the dialog, receipt and share
                    // text show matches each other.
                    posId = item.getPosId();
                    number = item.getNumber();
                    amount = item.getAmount();
                    serial = item.getSerial();
                    pin = item.getPin();
                    createDate = item.getCreateDate();

                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_details_balance_card);
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // A tap outside the dialog or the back button does not close it; only the
                    // Close, Print and Send buttons dismiss it.
                    dialog.setCancelable(false);
                    dialog.show();

                    // Runs after show(): the copied attributes keep full width and change the
                    // height from MATCH_PARENT to WRAP_CONTENT, replacing the earlier setLayout
                    // height.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    TextView dReceiverTv = (TextView) dialog.findViewById(R.id.tv_card_receiver);
                    TextView dAmountTv = (TextView) dialog.findViewById(R.id.tv_card_amount);
                    TextView dReferIdTv = (TextView) dialog.findViewById(R.id.tv_card_serial);
                    TextView dPinTv = (TextView) dialog.findViewById(R.id.tv_card_pin);
                    TextView dCreateDateTv = (TextView) dialog.findViewById(R.id.tv_card_create_date);
                    Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
                    Button btnPrint = (Button) dialog.findViewById(R.id.btn_print);
                    Button btnSend = (Button) dialog.findViewById(R.id.btn_send);

                    dReceiverTv.setText("0" + number);
                    dAmountTv.setText(amount);
                    dReferIdTv.setText(serial);
                    // The PIN is always shown as a fixed mask of five asterisks, whatever its
                    // length.
                    dPinTv.setText("* * * * *");
                    dCreateDateTv.setText(createDate);

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    btnPrint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is closed first, so the printing toast and any error
                            // toast appear over the list, not over the dialog.
                            dialog.dismiss();
                            printReceipt();
                        }
                    });

                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            shareDetails();
                        }
                    });
                }
            });
        }

        /**
         * Writes the receipt in sequence to AppConfig's stream; each line sets alignment and mode
         * commands first, then its text and a newline. If any write throws, the rest is skipped,
         * but bytes already written stay on the stream, so a partial receipt can print before the
         * error toast.
         */
        private void printReceipt() {
            if (AppConfig.getOutputStream() != null) {
                Toast.makeText(context, "Printing...", Toast.LENGTH_SHORT).show();

                // This formatter stamps the print time, not the card's creation date, which is
                // printed separately below.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm a");
                Date date = new Date();

                printStream = AppConfig.getOutputStream();
                try {
                    // String.getBytes uses the platform default charset, so characters outside it
                    // may not print as expected.
                    printStream.write("\n".getBytes());
                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_EMPHASIZED);
                    printStream.write(brandName.getBytes());
                    printStream.write("\n".getBytes());
                    printStream.write(10);

                    // The address block, including its spacing byte, is left out when the stored
                    // address is blank.
                    if (AppConfig.isNotBlank(address)) {
                        printStream.write(PrinterCommands.ALIGN_CENTER);
                        printStream.write(PrinterCommands.FONT_NORMAL);
                        printStream.write(address.getBytes());
                        printStream.write("\n".getBytes());
                        printStream.write(10);
                    }

                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    // The same dashed rule, written centred, separates the header, operator
                    // details, card details and footer.
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());
                    printStream.write(10);

                    printStream.write(PrinterCommands.ALIGN_LEFT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Date & Time: " + dateFormat.format(date)).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("POS ID: " + posId).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Operator Name: " + operatorName).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());
                    printStream.write(10);

                    printStream.write(PrinterCommands.ALIGN_LEFT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Details of Balance Card").getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());
                    printStream.write(10);

                    printStream.write(PrinterCommands.ALIGN_LEFT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    // This line carries no label and repeats the "0"-prefixed number shown as the
                    // receiver in the dialog.
                    printStream.write(("0" + number).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("PIN: * * * * *").getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Amount: " + amount).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Refer ID: " + serial).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Create Date: " + createDate).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());
                    printStream.write(10);

                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_DOUBLE_HEIGHT_ALT);
                    // The footer uses the double-height mode; three line breaks and one more byte
                    // end the receipt.
                    printStream.write("Thank You".getBytes());
                    printStream.write("\n\n\n".getBytes());

                    printStream.write(10);

                } catch (Exception e) {
                    // A failed write shows the same message as a missing stream, so the user
                    // cannot tell the two cases apart.
                    Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Builds a text summary from the same snapshot fields and cached brand, with the PIN
         * masked, and hands it to the system share chooser.
         */
        private void shareDetails() {
            String body = "Brand: " + brandName + "\n"
                    + "Receiver: " + "0" + number + "\n"
                    + "Amount: " + amount + "\n"
                    + "Refer ID: " + serial + "\n"
                    + "PIN: " + "* * * * *" + "\n"
                    + "Create Date: " + createDate;

            // ACTION_SEND with text/plain and EXTRA_TEXT lets any app that accepts plain text
            // receive the body.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        }
    }
}
