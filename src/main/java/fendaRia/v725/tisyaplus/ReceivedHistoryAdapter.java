/*
 * A RecyclerView adapter shows received-balance entries and draws a loading spinner for each null
 * entry in its list. Binding a row copies the entry's fields into shared public fields and then
 * into the row's views. Tapping a row copies that row's entry into the same fields and opens a
 * details dialog, where the user can print a receipt to the output stream held by AppConfig or
 * share it as plain text. The constructor adds a scroll listener that calls the load-more callback
 * once per loading cycle; the caller must call resetLoading after appending items before the next
 * call can happen.
 */
package fendaRia.v725.tisyaplus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.OutputStream;
import java.util.ArrayList;

import app.recharge.ActionCallback;
import app.recharge.AppConfig;
import app.recharge.PrinterCommands;
import app.recharge.ReceivedEntry;

/**
 * Uses the raw Adapter type, so items holds plain Objects; each non-null element is cast to
 * ReceivedEntry when bound, and each null element becomes a progress row.
 */
public class ReceivedHistoryAdapter extends RecyclerView.Adapter {
    /**
     * These public fields (addedBy through type) hold the last entry that was bound or clicked.
     * Every bind overwrites them, so after scrolling they describe the last row bound, not a
     * chosen one.
     */
    public String addedBy = "";
    public String amount = "";
    public String balance = "";
    private final Context context;
    /**
     * totalItemCount and lastVisiblePosition are refreshed on every scroll event and read only by
     * the scroll listener's threshold test.
     */
    private int totalItemCount;
    /**
     * Set true when load-more fires and cleared only by resetLoading, so at most one request
     * starts per loading cycle.
     */
    private boolean isLoading;
    private int lastVisiblePosition;
    private ActionCallback loadMoreListener;
    public String note = "";
    private final SharedPreferences prefs;
    private OutputStream printerStream;
    public String time = "";
    public String type = "";
    /**
     * The constructor replaces this with the caller's list reference, so items the caller appends
     * show up after it notifies the adapter.
     */
    private ArrayList items = new ArrayList();
    /**
     * View type 1 is a data row and progressType (0) is a spinner row; getItemViewType and
     * onCreateViewHolder both depend on these two values.
     */
    private final int itemType = 1;
    private final String prefsName = "MyPref";
    private final int progressType = 0;
    /**
     * A load starts once the last visible position is within this many rows of the end of the
     * list.
     */
    private final int loadThreshold = 5;
    private final String selectedId = "";
    private final String selectedType = "";
    private final String selectedNote = "";

    /**
     * Holds one data row. Its click listener reads receivedItem at click time, so a recycled
     * holder always opens the entry it currently shows.
     */
    public class ReceivedViewHolder extends RecyclerView.ViewHolder {
        public ImageView paymentImage;
        public TextView addedByView;
        public TextView amountView;
        public TextView balanceView;
        public TextView noteView;
        public TextView timeView;
        public ReceivedEntry receivedItem;
        public LinearLayout imageLayout;

        public ReceivedViewHolder(View v) {
            super(v);
            this.imageLayout = (LinearLayout) v.findViewById(R.id.image_layout);
            this.paymentImage = (ImageView) v.findViewById(R.id.image_payment_history);
            this.addedByView = (TextView) v.findViewById(R.id.tv_added_by);
            this.amountView = (TextView) v.findViewById(R.id.tv_pay_amount);
            this.balanceView = (TextView) v.findViewById(R.id.tv_pay_balance);
            this.noteView = (TextView) v.findViewById(R.id.tv_pay_note);
            this.timeView = (TextView) v.findViewById(R.id.tv_pay_time);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the clicked entry into the shared fields first, because those fields
                    // may still hold whichever row was bound last.
                    ReceivedHistoryAdapter.this.addedBy = ReceivedViewHolder.this.receivedItem.getAddedBy();
                    ReceivedHistoryAdapter.this.amount = ReceivedViewHolder.this.receivedItem.getAmount();
                    ReceivedHistoryAdapter.this.balance = ReceivedViewHolder.this.receivedItem.getBalance();
                    ReceivedHistoryAdapter.this.time = ReceivedViewHolder.this.receivedItem.getTime();
                    ReceivedHistoryAdapter.this.note = ReceivedViewHolder.this.receivedItem.getNote();
                    ReceivedHistoryAdapter.this.type = ReceivedViewHolder.this.receivedItem.getType();
                    showDetailsDialog(ReceivedHistoryAdapter.this.addedBy, ReceivedHistoryAdapter.this.amount, ReceivedHistoryAdapter.this.type, ReceivedHistoryAdapter.this.balance, ReceivedHistoryAdapter.this.time, ReceivedHistoryAdapter.this.note);
                }
            });
        }
    }

    /**
     * Holds a spinner row for a null entry. It is static because it needs no adapter state.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            this.progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public int getItemCount() {
        ArrayList arrayList = this.items;
        // A null list counts as zero rows, so RecyclerView draws nothing instead of failing.
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: for items [e1, e2, null] this returns 1, 1, 0, so the last row gets the
        // progress layout.
        return this.items.get(position) != null ? this.itemType : this.progressType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The holder's class, chosen in onCreateViewHolder from the view type, decides which
        // branch runs.
        if (viewHolder instanceof ReceivedViewHolder) {
            // Assumes every non-null element is a ReceivedEntry.
            ReceivedEntry model = (ReceivedEntry) this.items.get(position);
            this.addedBy = model.getAddedBy();
            this.amount = model.getAmount();
            this.balance = model.getBalance();
            this.time = model.getTime();
            this.note = model.getNote();
            this.type = model.getType();
            ReceivedViewHolder receiverViewHolder = (ReceivedViewHolder) viewHolder;
            // The three checks are independent and run in order, so a type matching several words
            // ends with the last match's colour and icon; a type matching none shows no colour or
            // icon, as a fresh holder does.
            receiverViewHolder.imageLayout.setBackground(null);
            // Clearing the image as well stops a recycled holder from showing the previous row's
            // icon.
            receiverViewHolder.paymentImage.setBackground(null);
            receiverViewHolder.paymentImage.setImageDrawable(null);
            if (this.type.contains("transfer")) {
                receiverViewHolder.imageLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transfer_color));
                receiverViewHolder.paymentImage.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transfer_color));
                receiverViewHolder.paymentImage.setImageResource(R.drawable.payment);
            }
            if (this.type.contains("return")) {
                receiverViewHolder.imageLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.returned_color));
                receiverViewHolder.paymentImage.setBackgroundColor(ContextCompat.getColor(this.context, R.color.returned_color));
                receiverViewHolder.paymentImage.setImageResource(R.drawable.returned);
            }
            // String.contains is case-sensitive, so "Canceled" needs a capital C to match, while
            // the other two words must be lowercase.
            if (this.type.contains("Canceled")) {
                receiverViewHolder.imageLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.refund_color));
                receiverViewHolder.paymentImage.setBackgroundColor(ContextCompat.getColor(this.context, R.color.refund_color));
                receiverViewHolder.paymentImage.setImageResource(R.drawable.refund);
            }
            receiverViewHolder.addedByView.setText(this.addedBy);
            receiverViewHolder.amountView.setText(this.amount);
            receiverViewHolder.balanceView.setText(this.balance);
            receiverViewHolder.noteView.setText(this.note);
            receiverViewHolder.timeView.setText(this.time);
            // Stored last, so the click listener reads the entry now shown in this holder.
            receiverViewHolder.receivedItem = model;
        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than itemType gets the progress layout.
        if (viewType == this.itemType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_received_history, parent, false);
            return new ReceivedViewHolder(view);
        }
        View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
        return new ProgressViewHolder(view2);
    }

    /**
     * Builds the dialog from the values passed in, not from the shared fields. Only the three
     * buttons can dismiss it.
     */
    private void showDetailsDialog(final String addedBy, String amount, final String type, final String balance, String time, String note) {
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_received_details);
        // After show() the height is reset to WRAP_CONTENT.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // With cancelable false, neither the back button nor a touch outside the dialog closes it.
        dialog.setCancelable(false);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes keeps the window's other settings while width and height
        // change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        TextView tvUser = (TextView) dialog.findViewById(R.id.tv_user);
        TextView tvAddedBy = (TextView) dialog.findViewById(R.id.tv_addedby);
        TextView tvType = (TextView) dialog.findViewById(R.id.tv_type);
        TextView tvAmount = (TextView) dialog.findViewById(R.id.tv_amount);
        TextView tvBalance = (TextView) dialog.findViewById(R.id.tv_balance);
        TextView tvTime = (TextView) dialog.findViewById(R.id.tv_time);
        TextView tvNote = (TextView) dialog.findViewById(R.id.tv_note);
        Button close = (Button) dialog.findViewById(R.id.btn_close);
        Button printBtn = (Button) dialog.findViewById(R.id.btn_print);
        Button sendBtn = (Button) dialog.findViewById(R.id.btn_send);
        // The heading is fixed text and does not depend on the entry.
        tvUser.setText("Balance Details");
        tvAddedBy.setText(addedBy);
        tvAmount.setText(amount);
        tvType.setText(type);
        tvBalance.setText(balance);
        tvTime.setText(time);
        tvNote.setText(note);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The print and send handlers dismiss the dialog first, then pass on the values captured
        // when the dialog opened.
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                printReceipt(addedBy, amount, type, balance, time, note);
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareDetails(addedBy, amount, type, balance, time, note);
            }
        });
    }

    /**
     * Writes a receipt to the stream from AppConfig. Each line is preceded by PrinterCommands
     * alignment and mode bytes, and the text follows as bytes in the platform default charset.
     */
    private void printReceipt(String addedBy, String amount, String type, String balance, String time, String note) {
        // With no stream set, the method shows a toast and writes nothing.
        if (AppConfig.getOutputStream() == null) {
            Toast.makeText(this.context, "Please Set Printer", Toast.LENGTH_SHORT).show();
            return;
        }
        // The stream is kept in a field and is not closed here, so it stays open for later prints.
        this.printerStream = AppConfig.getOutputStream();
        try {
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(PrinterCommands.ALIGN_CENTER);
            this.printerStream.write(PrinterCommands.MODE_EMPHASIZED);
            this.printerStream.write("".getBytes());
            this.printerStream.write("\n".getBytes());
            // write(int) sends the single byte 10, an ASCII line feed, which adds an empty line
            // after the newline before it.
            this.printerStream.write(10);
            this.printerStream.write(PrinterCommands.ALIGN_CENTER);
            this.printerStream.write(PrinterCommands.MODE_EMPHASIZED_ALT);
            this.printerStream.write("Balance Details: ".getBytes());
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(10);
            this.printerStream.write(PrinterCommands.ALIGN_CENTER);
            this.printerStream.write(PrinterCommands.MODE_NORMAL_ALT);
            this.printerStream.write("- - - - - - - - - - - - - - -".getBytes());
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(PrinterCommands.ALIGN_LEFT_ALT);
            this.printerStream.write(PrinterCommands.MODE_NORMAL_ALT);
            // The type is printed on its own line with no label, unlike the fields that follow.
            this.printerStream.write(type.getBytes());
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(PrinterCommands.ALIGN_LEFT_ALT);
            this.printerStream.write(PrinterCommands.MODE_NORMAL_ALT);
            this.printerStream.write(("Added By: " + addedBy).getBytes());
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(PrinterCommands.ALIGN_LEFT_ALT);
            this.printerStream.write(PrinterCommands.MODE_NORMAL_ALT);
            this.printerStream.write(("Amount: " + amount).getBytes());
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(PrinterCommands.ALIGN_LEFT_ALT);
            this.printerStream.write(PrinterCommands.MODE_NORMAL_ALT);
            this.printerStream.write((" Balance: " + balance).getBytes());
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(PrinterCommands.ALIGN_LEFT_ALT);
            this.printerStream.write(PrinterCommands.MODE_NORMAL_ALT);
            this.printerStream.write(("Update Time: " + time).getBytes());
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(PrinterCommands.ALIGN_CENTER);
            this.printerStream.write(PrinterCommands.MODE_NORMAL_ALT);
            this.printerStream.write("- - - - - - - - - - - - - - -".getBytes());
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(PrinterCommands.ALIGN_LEFT_ALT);
            this.printerStream.write(PrinterCommands.MODE_NORMAL_ALT);
            this.printerStream.write(("Note: " + note).getBytes());
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(10);
            this.printerStream.write(PrinterCommands.ALIGN_CENTER);
            this.printerStream.write(PrinterCommands.MODE_NORMAL_ALT);
            this.printerStream.write("- - - - - - - - - - - - - - -".getBytes());
            this.printerStream.write("\n".getBytes());
            this.printerStream.write(PrinterCommands.ALIGN_CENTER);
            this.printerStream.write(PrinterCommands.MODE_DOUBLE_HEIGHT_ALT);
            this.printerStream.write("Thank You".getBytes());
            // Several line feeds after "Thank You" move the paper on past the last line of text.
            this.printerStream.write("\n\n\n".getBytes());
            this.printerStream.write(10);
            // This toast appears once every write has returned without an exception.
            Toast.makeText(this.context, "Printing Complete.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this.context, "Print error exception", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a newline-separated plain-text receipt and sends it through an ACTION_SEND chooser,
     * so the user picks the target app each time.
     */
    private void shareDetails(String addedBy, String amount, String type, String balance, String time, String note) {
        String shareReceipt = ("Brand: \nBalance Details: \n") + "Type: " + type + "\nAdded By: " + addedBy + "\nAmount: " + amount + "\nBalance: " + balance + "\nUpdate Time: " + time + "\nNote: " + note;
        // "android.intent.action.SEND" and "android.intent.extra.TEXT" are the string values of
        // Intent.ACTION_SEND and Intent.EXTRA_TEXT.
        Intent share = new Intent("android.intent.action.SEND");
        share.setType("text/plain");
        share.putExtra("android.intent.extra.TEXT", shareReceipt);
        this.context.startActivity(Intent.createChooser(share, "Share"));
    }

    public ReceivedHistoryAdapter(Context context, ArrayList arrayList, RecyclerView recyclerView) {
        this.context = context;
        this.items = arrayList;
        this.prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The layout manager must be set on the RecyclerView before this constructor runs;
        // otherwise no scroll listener is added and load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView2, int dx, int dy) {
                    super.onScrolled(recyclerView2, dx, dy);
                    ReceivedHistoryAdapter.this.totalItemCount = linearLayoutManager.getItemCount();
                    ReceivedHistoryAdapter.this.lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    // Ask for more items once the list is scrolled close to its end
                    if (!ReceivedHistoryAdapter.this.isLoading && ReceivedHistoryAdapter.this.totalItemCount <= ReceivedHistoryAdapter.this.lastVisiblePosition + ReceivedHistoryAdapter.this.loadThreshold) {
                        if (ReceivedHistoryAdapter.this.loadMoreListener != null) {
                            ReceivedHistoryAdapter.this.loadMoreListener.onAction();
                        }
                        // Set even when no listener is registered, so later scrolls do nothing
                        // until resetLoading is called.
                        ReceivedHistoryAdapter.this.isLoading = true;
                    }
                }
            });
        }
        // Each adapter built here creates a DeviceHelper and starts a new
        // DeviceHelper.BluetoothConnectTask.
        new DeviceHelper(context);
        new DeviceHelper.BluetoothConnectTask().execute();
    }

    /**
     * Call this after the new items are added and notified; it lets the next scroll near the end
     * fire load-more again.
     */
    public void resetLoading() {
        this.isLoading = false;
    }

    /**
     * The listener is read at scroll time, so it can be set after the adapter is built.
     */
    public void setLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
