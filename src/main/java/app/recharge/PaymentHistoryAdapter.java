/*
 * Shows a paged payment history list in which null entries stand for loading rows that show an
 * indeterminate spinner. A scroll listener on the given RecyclerView asks the load-more callback
 * for data when the last visible row comes within five rows of the end. It then blocks further
 * requests until the owner calls resetLoading after adding rows. Tapping a row opens a full-width
 * detail dialog whose buttons close it, print the details to the printer stream held in AppConfig,
 * or share them as plain text. The public text fields are scratch values shared by all rows.
 */
package app.recharge;

import static app.recharge.PrinterCommands.ALIGN_CENTER;
import static app.recharge.PrinterCommands.ALIGN_LEFT_ALT;
import static app.recharge.PrinterCommands.MODE_DOUBLE_HEIGHT_ALT;
import static app.recharge.PrinterCommands.MODE_EMPHASIZED;
import static app.recharge.PrinterCommands.MODE_EMPHASIZED_ALT;
import static app.recharge.PrinterCommands.MODE_NORMAL_ALT;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import fendaRia.v725.tisyaplus.R;

public class PaymentHistoryAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList items = new ArrayList();
    /**
     * Both are updated on each scroll event from the layout manager and compared against
     * loadThreshold.
     */
    private int lastVisible;
    private int totalItemCount;
    /**
     * True from a load-more request until resetLoading is called; this stops repeated requests
     * while one is pending.
     */
    private boolean loading;
    private ActionCallback loadMoreListener;
    /**
     * Taken from AppConfig each time a print starts; this adapter does not keep it open.
     */
    private OutputStream printStream;

    // Type constants for our items
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;  // Item is a progress indicator
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private final int loadThreshold;
    private final String filterName,filterValue,filterType;
    /**
     * Hold the values of the row last bound or tapped; every bind overwrites them, so afterwards
     * they describe no particular row.
     */
    public String addedTo,amountText,balanceText,timeText,noteText,typeText;
    public PaymentHistoryAdapter(Context context, ArrayList items, RecyclerView mRecyclerView) {
        loadThreshold = 5;
        filterName = "";
        filterValue = "";
        filterType = "";
        addedTo = "";
        amountText = "";
        balanceText = "";
        timeText = "";
        noteText = "";
        typeText = "";
        this.context = context;
        this.items = items;
        // request more items when scrolled near the end
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                    // Example with 20 rows: last visible 15 gives 20 <= 20 and triggers; last
                    // visible 14 gives 20 <= 19 and does not.
                    if (!loading && (totalItemCount <= (lastVisible + loadThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onAction();
                        }
                        // Set even when there is no listener, so nothing triggers again until
                        // resetLoading is called.
                        loading = true;
                    }
                }
            });
        }
    }
    /**
     * Must be called after each page is added, or no further page will be requested.
     */
    public void resetLoading() {loading = false;}
    public void setLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }
    @Override
    public int getItemViewType(int position) {
        // A null element selects the spinner row; any other element must be a PaymentHistoryItem2.
        if (items.get(position) != null)
            return viewTypeItem;
        else
            return viewTypeProgress;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type decides the branch, matching the view type chosen in getItemViewType.
        if (holder instanceof HistoryViewHolder) {
            PaymentHistoryItem2 item = (PaymentHistoryItem2) items.get(position);
            addedTo = item.getAddedTo();
            amountText = item.getAmount();
            balanceText = item.getBalance();
            timeText = item.getTime();
            noteText = item.getNote();
            typeText = item.getType();
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            // These checks are not exclusive, so a type matching several words gets the last one's
            // colours; a type matching none shows no colour or icon, as a fresh row does.
            // "Canceled" is case-sensitive.
            viewHolder.layout.setBackground(null);
            viewHolder.imageView.setBackground(null);
            viewHolder.imageView.setImageDrawable(null);
            if(typeText.contains("transfer")) {
                viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context,R.color.transfer_color));
                viewHolder.imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.transfer_color));
                viewHolder.imageView.setImageResource(R.drawable.payment);
            }
            if(typeText.contains("return")) {
                viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context,R.color.returned_color));
                viewHolder.imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.returned_color));
                viewHolder.imageView.setImageResource(R.drawable.returned);
            }
            if(typeText.contains("Canceled")) {
                viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context,R.color.refund_color));
                viewHolder.imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.refund_color));
                viewHolder.imageView.setImageResource(R.drawable.refund);
            }
            // The row is filled from the scratch fields just set, not from the item directly.
            viewHolder.addedToText.setText(addedTo);
            viewHolder.payAmountText.setText(amountText);
            viewHolder.payBalanceText.setText(balanceText);
            viewHolder.payNoteText.setText(noteText);
            viewHolder.payTimeText.setText(timeText);
            // Kept on the holder so the click listener opens the row's current item.
            viewHolder.item = item;
        } else {
            ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            // Indeterminate, because the progress row has no count to show.
            viewHolder.progressBar.setIndeterminate(true);
        }
    }
    /**
     * Inner rather than static, because its click listener writes the adapter's text fields and
     * calls showPaymentDialog.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public LinearLayout layout;
        public TextView addedToText,payAmountText,payBalanceText,payNoteText,payTimeText;
        public PaymentHistoryItem2 item;
        public HistoryViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.image_layout);
            imageView = v.findViewById(R.id.image_payment_history);
            addedToText = v.findViewById(R.id.tv_added_to);
            payAmountText = v.findViewById(R.id.tv_pay_amount);
            payBalanceText = v.findViewById(R.id.tv_pay_balance);
            payNoteText = v.findViewById(R.id.tv_pay_note);
            payTimeText = v.findViewById(R.id.tv_pay_time);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item stored at bind time, so the dialog matches the row as last
                    // bound.
                    addedTo = item.getAddedTo();
                    amountText = item.getAmount();
                    balanceText = item.getBalance();
                    timeText = item.getTime();
                    noteText = item.getNote();
                    typeText = item.getType();
                    showPaymentDialog(addedTo,amountText,typeText,balanceText,timeText,noteText);
                }
            });
        }
    }
    /**
     * Only holds the spinner from the progress_item layout.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewTypeItem inflates a history row; any other type, which here means viewTypeProgress,
        // inflates the spinner row.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_payment_history, parent, false);
            return new HistoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    private void showPaymentDialog(String addedTo,String amount,String type,String balance,String updateTime,String note) {
        Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, because Android rejects them
        // once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment_details);
        // Sized to fill the screen before show; the attributes set below then change the height to
        // wrap content once the window exists.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Not cancelable, so back presses and outside taps do nothing; only the three buttons
        // dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the current window attributes so that only the width and height change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        TextView tvUser = dialog.findViewById(R.id.tv_user);
        TextView tvAddedTo = dialog.findViewById(R.id.tv_addedto);
        TextView tvType = dialog.findViewById(R.id.tv_type);
        TextView tvAmount = dialog.findViewById(R.id.tv_amount);
        TextView tvBalance = dialog.findViewById(R.id.tv_balance);
        TextView tvTime = dialog.findViewById(R.id.tv_time);
        TextView tvNote = dialog.findViewById(R.id.tv_note);
        Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
        Button btnPrint = (Button) dialog.findViewById(R.id.btn_print);
        Button btnShare = (Button) dialog.findViewById(R.id.btn_send);
        tvUser.setText("Payment Add Details");
        tvAddedTo.setText(addedTo);
        tvAmount.setText(amount);
        tvType.setText(type);
        tvBalance.setText(balance);
        tvTime.setText(updateTime);
        tvNote.setText(note);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        btnPrint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each button dismisses the dialog first, so it is gone before printing or sharing
                // starts.
                dialog.dismiss();
                printPaymentDetails(addedTo,amount,type,balance,updateTime,note);
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                sharePaymentDetails(addedTo,amount,type,balance,updateTime,note);
            }
        });
    }
    private void printPaymentDetails(String addedTo, String amount, String type, String balance, String updateTime, String note) {
        // A null stream means no printer is set; the user is told this instead of a print being
        // attempted.
        if (AppConfig.getOutputStream() != null) {
            printStream = AppConfig.getOutputStream();
            try {
                printStream.write("\n".getBytes());
                // Each block sends an alignment command and a text mode before its text, so every
                // line sets its own layout instead of relying on the previous one.
                printStream.write(ALIGN_CENTER);
                printStream.write(MODE_EMPHASIZED);
                printStream.write("".getBytes());
                printStream.write("\n".getBytes());
                // write(int) sends one byte; 0x0A is a line feed, which gives a blank line after
                // the text's own newline.
                printStream.write(0x0A);
                printStream.write(ALIGN_LEFT_ALT);
                printStream.write(MODE_EMPHASIZED_ALT);
                printStream.write("Payment Details: ".getBytes());
                printStream.write("\n".getBytes());
                printStream.write(0x0A);
                printStream.write(ALIGN_CENTER);
                printStream.write(MODE_NORMAL_ALT);
                printStream.write("- - - - - - - - - - - - - - -".getBytes());
                printStream.write("\n".getBytes());
                printStream.write(ALIGN_LEFT_ALT);
                printStream.write(MODE_NORMAL_ALT);
                // Strings become bytes in the platform default charset.
                printStream.write(type.getBytes());
                printStream.write("\n".getBytes());
                printStream.write(ALIGN_LEFT_ALT);
                printStream.write(MODE_NORMAL_ALT);
                printStream.write(("Added To: "+addedTo).getBytes());
                printStream.write("\n".getBytes());
                printStream.write(ALIGN_LEFT_ALT);
                printStream.write(MODE_NORMAL_ALT);
                printStream.write(("Amount: "+amount).getBytes());
                printStream.write("\n".getBytes());
                printStream.write(ALIGN_LEFT_ALT);
                printStream.write(MODE_NORMAL_ALT);
                printStream.write((" Balance: "+balance).getBytes());
                printStream.write("\n".getBytes());
                printStream.write(ALIGN_LEFT_ALT);
                printStream.write(MODE_NORMAL_ALT);
                printStream.write(("Update Time: "+updateTime).getBytes());
                printStream.write("\n".getBytes());
                printStream.write(ALIGN_CENTER);
                printStream.write(MODE_NORMAL_ALT);
                printStream.write("- - - - - - - - - - - - - - -".getBytes());
                printStream.write("\n".getBytes());
                printStream.write(ALIGN_LEFT_ALT);
                printStream.write(MODE_NORMAL_ALT);
                printStream.write(("Note: "+note).getBytes());
                printStream.write("\n".getBytes());
                printStream.write(ALIGN_CENTER);
                printStream.write(MODE_NORMAL_ALT);
                printStream.write("- - - - - - - - - - - - - - -".getBytes());
                printStream.write("\n".getBytes());
                printStream.write(ALIGN_CENTER);
                printStream.write(MODE_DOUBLE_HEIGHT_ALT);
                printStream.write("Thank You".getBytes());
                // feed the paper after the print
                printStream.write("\n\n\n".getBytes());
                printStream.write(0x0A);
                // Reported once the bytes are written to the stream; whether paper actually came
                // out is not checked.
                Toast.makeText(context, "Printing Complete.", Toast.LENGTH_SHORT).show();

            } catch (Exception e1) {
                // Any failure stops the receipt partway; lines already written stay sent.
                Toast.makeText(context, "Print error exception", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context, "Please Set Printer", Toast.LENGTH_SHORT).show();
        }
    }
    private void sharePaymentDetails(String addedTo, String amount, String type, String balance, String updateTime, String note) {
        // Holds the same fields as the printout, one labelled line each, and is handed to any app
        // that accepts plain text.
        String shareBody = "Brand: " +
                "\nPayment Details: " +
                "\nType: "+type+ "" +
                "\nAdded To: "+addedTo+
                "\nAmount: "+amount+
                "\nBalance: "+balance+
                "\nUpdate Time: "+updateTime+
                "\nNote: "+note+"";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser lets the user pick the target app each time instead of using a default.
        context.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }
}
