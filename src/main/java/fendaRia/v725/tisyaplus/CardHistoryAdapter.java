/*
 * Feeds a RecyclerView with a paged list of prepaid card records, where a null entry becomes a
 * spinner row and any other entry becomes a card row. Scrolling near the end fires a load-more
 * callback once, then stays quiet until the owner calls clearLoadingFlag. Each card row takes its
 * icon from the service table or from a package-name file in a downloads subfolder, and falls back
 * to a three-letter text logo. Tapping a row copies the card's fields into its holder and opens a
 * details dialog whose buttons print those fields to the output stream held by AppConfig or share
 * them as plain text.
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

import androidx.annotation.NonNull;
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
import app.recharge.CardItem;
import app.recharge.PrinterCommands;
import app.recharge.ServiceDatabaseHelper;

public class CardHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Read only in the constructor, to fill brand and address.
     */
    private final SharedPreferences prefs;
    private final String prefName = "MyPref";
    /**
     * Read once at construction, so a later change to these preferences is not seen by printCard
     * or shareCard until a new adapter is built; each is the empty string when its key is absent.
     */
    private String brand = "", address = "";
    /**
     * The constructor replaces this with the caller's own list, so the caller's additions and
     * removals are what the adapter shows; each element is a CardItem or null, and null marks the
     * spinner row.
     */
    private ArrayList cards = new ArrayList<>();

    /**
     * Written by the scroll listener on each scroll event and compared there against the prefetch
     * threshold.
     */
    private int lastVisibleItem, totalItemCount;
    private final int viewTypeItem = 1;
    /**
     * True from the moment load-more fires until clearLoadingFlag runs; while true, further
     * scrolling asks for nothing.
     */
    private boolean loading;
    private final int viewTypeProgress = 0;
    /**
     * How many rows from the end of the list the last visible row may be before more items are
     * requested.
     */
    private final int prefetchThreshold = 5;

    private ActionCallback loadMoreListener;
    private final Context context;

    private final ServiceDatabaseHelper db;
    /**
     * Taken from AppConfig again on every print, so it always holds the stream of the latest
     * printCard call.
     */
    private OutputStream printStream;

    /**
     * Icons are looked up as files in a folder named after the app inside the public Downloads
     * directory.
     */
    private final String imageDir;

    /**
     * A null list counts as empty, so the RecyclerView shows no rows instead of failing.
     */
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    /**
     * The owner must call this once a load has finished; without it, load-more never fires again
     * for this adapter.
     */
    public void clearLoadingFlag() {
        loading = false;
    }

    /**
     * May be null, in which case scrolling still sets the loading flag but nothing is asked for.
     */
    public void setOnLoadMoreListener(ActionCallback actionCallback) {
        this.loadMoreListener = actionCallback;
    }

    /**
     * Hooks the scroll listener, reads the brand and address for receipts, and starts the device
     * helper's Bluetooth connect task, all at construction time.
     */
    public CardHistoryAdapter(Context context, ArrayList cards, RecyclerView mRecyclerView) {
        this.context = context;
        this.cards = cards;
        this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String appFolder = AppConfig.getAppName();
        this.db = new ServiceDatabaseHelper(context);
        this.imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appFolder;

        // Only a LinearLayoutManager gets the load-more listener; with any other layout manager
        // the list never asks for more rows.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Ask for more items once per load when within the threshold
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 20 items and the last visible position at 15, 20 <= 15 + 5 holds, so
                    // load-more fires; at position 14, 20 <= 19 fails and nothing happens.
                    if (!loading && (totalItemCount <= (lastVisibleItem + prefetchThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onAction();
                        }
                        // Set even when no listener is registered, so without a listener and
                        // clearLoadingFlag this check stays closed for good.
                        loading = true;
                    }
                }
            });
        }

        brand = prefs.getString("KEY_server_brand", "");
        address = prefs.getString("KEY_address", "");

        // A DeviceHelper is built and its BluetoothConnectTask is started each time an adapter is
        // created.
        new DeviceHelper(context);
        new DeviceHelper.BluetoothConnectTask().execute();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the spinner row type, so the owner shows a loading row by appending
        // null and hides it by removing that null.
        return cards.get(position) == null ?
                viewTypeProgress:
                viewTypeItem;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than the item type gets the spinner layout.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_card_history, parent, false);
            viewHolder = new CardViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent,false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardViewHolder) {
            // Non-null entries are cast to CardItem, so the list must hold nothing else.
            final CardItem card = (CardItem) cards.get(position);
            String packageName = card.getPackageName();
            int serviceTypeId = card.getServiceTypeId();
            String operator = card.getOperator();
            String amount = card.getAmount();
            String cost = card.getCost();
            String balance = card.getBalance();
            String serial = card.getSerial();
            String updateTime = card.getUpdateTime();
            CardViewHolder cardViewHolder = (CardViewHolder) holder;
            cardViewHolder.titleView.setText(operator);
            cardViewHolder.amountView.setText(amount);
            cardViewHolder.costView.setText(cost);
            cardViewHolder.balanceView.setText(balance);
            cardViewHolder.serialView.setText(serial);
            cardViewHolder.updateTimeView.setText(updateTime);

            // The icon is set only for a positive service type id. Otherwise the image view is left
            // empty, so a recycled holder shows nothing of the card it showed before.
            if (serviceTypeId > 0) {
                // The cursor's column index 6 supplies the icon file name; with several matching
                // rows the loop keeps the value from the last one.
                Cursor idsCursor = db.getServiceDetailsByType(String.valueOf(serviceTypeId));
                String icon = "";
                if (idsCursor.getCount() > 0) {
                    while (idsCursor.moveToNext()) {
                        icon = idsCursor.getString(6);
                    }
                }
                idsCursor.close();
                // An empty or too-short name from the table falls back to the package name
                // lower-cased with spaces removed, so "Grameen Phone" looks for
                // "grameenphone.png".
                if (icon.length() < 3) {
                    icon = packageName.toLowerCase().replaceAll(" ", "") + ".png";
                }

                // The file must exist in the downloads subfolder; otherwise the text logo below is
                // drawn.
                String iconPath = imageDir + "/" + icon;
                File imageFile = new File(iconPath);
                if (imageFile.exists()) {
                    Bitmap cardImage = BitmapFactory.decodeFile(iconPath);
                    // Clears the text logo's background that a recycled holder may still carry.
                    cardViewHolder.cardImage.setBackgroundResource(0);
                    cardViewHolder.cardImage.setImageBitmap(cardImage);
                } else {
                    // Starts again from the card's raw package name, upper-cased this time for the
                    // text logo.
                    packageName = card.getPackageName();
                    packageName = packageName.toUpperCase().replaceAll(" ", "");
                    // The text logo uses the first three characters of the upper-cased,
                    // space-stripped package name, so "Grameen Phone" becomes "GRA". A name with
                    // fewer than three characters after stripping is shown whole.
                    packageName = packageName.substring(0, Math.min(3, packageName.length()));

                    // The text logo sits on the default button background; the file branch above
                    // clears it again when a holder is reused.
                    cardViewHolder.cardImage.setBackgroundResource(R.drawable.button_background_default);
                    Bitmap myLogo = AppConfig.createTextBitmap(packageName, 14.0F);
                    cardViewHolder.cardImage.setImageBitmap(myLogo);
                }
            } else {
                cardViewHolder.cardImage.setBackgroundResource(0);
                cardViewHolder.cardImage.setImageDrawable(null);
            }
            // Stored on every bind, so the holder's click handler always reads the card now shown
            // in that row, not one bound earlier.
            cardViewHolder.card = card;

        } else {
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Card row views are looked up once here; the string fields below are the detail copy that the
     * dialog, print and share code reads.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout imageLayout;
        public ImageView cardImage;
        public TextView titleView, amountView, costView, balanceView, serialView, updateTimeView;
        public CardItem card;
        /**
         * Filled only when the row is tapped, so printCard and shareCard send the values of the
         * last tapped card, and empty strings before any tap.
         */
        public String operator = "", amount = "", buyDate = "", ip = "",
                posId = "", sender = "", serial = "", pin = "",
                expiryDate = "", use = "";

        public CardViewHolder(View itemView) {
            super(itemView);
            imageLayout = itemView.findViewById(R.id.image_layout);
            cardImage = itemView.findViewById(R.id.image_card_history);
            titleView = itemView.findViewById(R.id.tv_title);
            amountView = itemView.findViewById(R.id.tv_amount);
            costView = itemView.findViewById(R.id.tv_cost);
            balanceView = itemView.findViewById(R.id.tv_bal);
            serialView = itemView.findViewById(R.id.tv_sl);
            updateTimeView = itemView.findViewById(R.id.tv_update_time);

            // The listener is set once per holder but reads the card field at click time, which
            // follows the holder through reuse.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operator = card.getOperator();
                    amount = card.getAmount();
                    buyDate = card.getBuyDate();
                    ip = card.getIp();
                    posId = card.getPosId();
                    sender = card.getSender();
                    serial = card.getSerial();
                    pin = card.getPin();
                    expiryDate = card.getExpiryDate();
                    use = card.getUse();

                    // One new dialog is built on every tap; it is dismissed by its buttons and not
                    // reused.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_details_card);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    // Back and outside taps are ignored, so one of the three buttons must be
                    // pressed to leave the dialog.
                    dialog.setCancelable(false);
                    dialog.show();

                    // Applied after show, so the final height is WRAP_CONTENT even though
                    // setLayout above asked for MATCH_PARENT.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    // This makes the dialog take up the full width
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    // These locals shadow the holder's string fields of the same names, which is
                    // why the fields are reached below through CardViewHolder.this.
                    TextView sender, operator, serial, pin, buyDate, ip, exp, amount, use;
                    Button close, print, send;

                    sender = dialog.findViewById(R.id.tv_sender);
                    operator = dialog.findViewById(R.id.tv_card_operator);
                    serial = dialog.findViewById(R.id.tv_card_serial);
                    pin = dialog.findViewById(R.id.tv_card_pin);
                    buyDate = dialog.findViewById(R.id.tv_card_buy_date);
                    exp = dialog.findViewById(R.id.tv_card_ex_date);
                    ip = dialog.findViewById(R.id.tv_card_ip);
                    amount = dialog.findViewById(R.id.tv_card_amount);
                    use = dialog.findViewById(R.id.tv_use);

                    close = dialog.findViewById(R.id.btn_close);
                    print = dialog.findViewById(R.id.btn_print);
                    send = dialog.findViewById(R.id.btn_send);

                    sender.setText(CardViewHolder.this.sender);
                    operator.setText(CardViewHolder.this.operator);
                    amount.setText(CardViewHolder.this.amount);
                    serial.setText(CardViewHolder.this.serial);
                    pin.setText(CardViewHolder.this.pin);
                    buyDate.setText(CardViewHolder.this.buyDate);
                    exp.setText(CardViewHolder.this.expiryDate);
                    ip.setText(CardViewHolder.this.ip);
                    use.setText(CardViewHolder.this.use);

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    print.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is closed before printing so that the toasts from
                            // printCard appear over the list.
                            dialog.dismiss();
                            printCard();
                        }
                    });

                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            shareCard();
                        }
                    });
                }
            });
        }

        /**
         * Sends a receipt line by line to the stream from AppConfig, setting the alignment and
         * mode commands from PrinterCommands before each text line.
         */
        private void printCard() {
            // With no stream set, nothing is written and the user is asked to set up a printer.
            if (AppConfig.getOutputStream() != null) {
                Toast.makeText(context, "Printing...", Toast.LENGTH_SHORT).show();
                // HH gives the 24-hour clock, and the a pattern adds an AM/PM marker after it as
                // well.
                DateFormat dateFormat = new SimpleDateFormat(
                        "dd/MM/yyyy HH:mm a");
                Date date = new Date();

                printStream = AppConfig.getOutputStream();
                try {
                    // Text is turned into bytes with the platform's default charset.
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_EMPHASIZED);
                    printStream.write(brand.getBytes());
                    printStream.write("\n".getBytes());
                    // Writes the single byte 10, a line feed, after the newline above, leaving an
                    // extra blank line under the header.
                    printStream.write(10);
                    // The address line and its blank line are printed only when
                    // AppConfig.isNotBlank accepts the address.
                    if (AppConfig.isNotBlank(address)) {
                        printStream.write(PrinterCommands.ALIGN_CENTER);
                        printStream.write(PrinterCommands.FONT_NORMAL);
                        printStream.write(address.getBytes());
                        printStream.write("\n".getBytes());
                        printStream.write(10);
                    }
                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());


                    printStream.write(PrinterCommands.ALIGN_LEFT_ALT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Date & Time: " + dateFormat.format(date))
                            .getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT_ALT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("POS ID: " + posId).getBytes());
                    printStream.write("\n".getBytes());


                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());


                    printStream.write(PrinterCommands.ALIGN_LEFT_ALT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write("Details of Prepaid Card".getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());


                    printStream.write(PrinterCommands.ALIGN_LEFT_ALT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    // The operator name is printed bare, with no label in front of it.
                    printStream.write(operator.getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT_ALT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("PIN: " + pin).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT_ALT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Amount: " + amount).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT_ALT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Refer ID: " + serial).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT_ALT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Ex Date: " + expiryDate).getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT_ALT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Buy Date: " + buyDate).getBytes());
                    printStream.write("\n".getBytes());


                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());

                    printStream.write(PrinterCommands.ALIGN_LEFT_ALT);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write(("Use: " + use).getBytes());
                    printStream.write("\n".getBytes());


                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_NORMAL_ALT);
                    printStream.write("- - - - - - - - - - - - - - -".getBytes());
                    printStream.write("\n".getBytes());


                    printStream.write(PrinterCommands.ALIGN_CENTER);
                    printStream.write(PrinterCommands.MODE_DOUBLE_HEIGHT_ALT);
                    printStream.write("Thank You".getBytes());
                    // Three newlines plus a final line feed push the last text past the tear-off
                    // edge.
                    printStream.write("\n\n\n".getBytes());
                    printStream.write(10);
                } catch (Exception e) {
                    Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Builds a plain-text summary from the brand and the holder's copied fields and hands it
         * to the system share chooser; sender, IP and POS ID are left out.
         */
        private void shareCard() {
            String printedData = "Brand: " + brand + "\n";
            printedData += "Operator: " + operator + "\n";
            printedData += "Amount: " + amount + "\n";
            printedData += "Refer ID: " + serial + "\n";
            printedData += "PIN: " + pin + "\n";
            printedData += "Ex Date: " + expiryDate + "\n";
            printedData += "Buy Date: " + buyDate + "\n";
            printedData += "Use: " + use;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,printedData);
            sendIntent.setType("text/plain");
            // The chooser lets the user pick the app that receives the text.
            context.startActivity(Intent.createChooser(sendIntent,"Share"));
        }
    }

    /**
     * Static because it needs nothing from the adapter; it only finds the progress bar in the
     * spinner row layout.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
