/*
 * Shows a payment history as a paged list, in which each non-null element is a payment row and
 * each null element is a progress row. A scroll listener attached in the constructor calls the
 * load-more callback once when the last visible row comes within five rows of the end, then blocks
 * further calls until resetLoading is invoked. The caller owns the list: it adds or removes
 * elements, notifies the adapter and calls resetLoading once a page has arrived. Payment rows are
 * tinted and given an icon by matching words in the item's type.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class PaymentHistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final Context context;
    private ArrayList items;
    /**
     * Refreshed from the layout manager on every scroll callback.
     */
    private int lastVisibleItem, totalItemCount;
    private final int TYPE_ITEM = 1;
    private final int TYPE_PROGRESS = 0;
    /**
     * With 20 rows, a last visible position of 15 triggers a load (20 <= 15 + 5), while 14 does
     * not (20 > 19).
     */
    private final int VISIBLE_THRESHOLD = 5;
    private ArrayList<PaymentHistoryItem> list = new ArrayList<>();
    /**
     * May be null; the threshold still sets loading, so no load is requested until resetLoading is
     * called.
     */
    private ActionCallback loadMoreListener;
    /**
     * True from the moment a page is requested until resetLoading.
     */
    private boolean loading;

    public PaymentHistoryAdapter2(Context context, ArrayList items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        // The listener is only attached when a LinearLayoutManager is already set on the view, so
        // the layout manager must be assigned before this adapter is built.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // ask for the next page once, until resetLoading() is called
                    if (!loading && totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onAction();
                        }
                        loading = true;
                    }

                }
            });
        }
    }

    /**
     * Call once the requested page has been added, or the request has ended, so a later scroll
     * near the end can request again.
     */
    public void resetLoading(){
        loading = false;
    }

    public void setLoadMoreListener(ActionCallback loadMoreListener ) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element marks the progress row.
        if (items.get(position) != null) {
            return TYPE_ITEM;
        } else {
            return TYPE_PROGRESS;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder class mirrors the type that getItemViewType chose for this position.
        if (viewHolder instanceof PaymentViewHolder) {
            PaymentHistoryItem item = (PaymentHistoryItem) items.get(i);
            String amount = item.getAmount();
            String balance = item.getBalance();
            String time = item.getTime();
            String note = item.getNote();
            String type = item.getType();
            PaymentViewHolder holder = (PaymentViewHolder) viewHolder;
            // The three checks are independent and case-sensitive, and a later match overrides an
            // earlier one: a type holding both "transfer" and "return" gets the returned styling.
            // A type matching none sets no icon or colour here.
            if(type.contains("transfer")){
                holder.iconLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transfer_color));
                holder.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.transfer_color));
                holder.icon.setImageResource(R.drawable.payment);
            }
            if(type.contains("return")){
                holder.iconLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.returned_color));
                holder.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.returned_color));
                holder.icon.setImageResource(R.drawable.returned);
            }
            if(type.contains("Canceled")){
                holder.iconLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.refund_color));
                holder.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.refund_color));
                holder.icon.setImageResource(R.drawable.refund);
            }
            holder.amountText.setText(amount);
            holder.balanceText.setText(balance);
            holder.noteText.setText(note);
            holder.timeText.setText(time);
            // Keeps the bound item on the holder so it can be read from the row later.
            holder.item = item;
        }else{
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) viewHolder;
            // The progress row shows an indefinite spinner, since no page size or position is
            // known.
            progressViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        // TYPE_ITEM inflates the payment row; anything else, that is TYPE_PROGRESS, inflates the
        // progress layout.
        if (viewType == TYPE_ITEM) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_reseller_payment_history, viewGroup, false);
            vh = new PaymentViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            vh = new ProgressViewHolder(layoutView);
        }
        return vh;
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        public PaymentHistoryItem item;
        public LinearLayout iconLayout;
        public ImageView icon;
        public TextView amountText;
        public TextView balanceText;
        public TextView noteText;
        public TextView timeText;


        public PaymentViewHolder(View itemView) {
            super(itemView);
            iconLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);
            icon = (ImageView) itemView.findViewById(R.id.image_rs_payment_history);
            amountText = (TextView) itemView.findViewById(R.id.tv_pay_amount);
            balanceText = (TextView) itemView.findViewById(R.id.tv_pay_balance);
            noteText = (TextView) itemView.findViewById(R.id.tv_pay_note);
            timeText = (TextView) itemView.findViewById(R.id.tv_pay_time);
        }
    }

    /**
     * Static because it uses nothing from the adapter instance.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
