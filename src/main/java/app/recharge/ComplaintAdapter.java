/*
 * Shows complaint entries in a RecyclerView, with null list elements drawn as progress rows, and
 * opens a chat screen for the tapped complaint. The row kind comes from getItemViewType's null
 * test, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills an entry row
 * with subject, sender, time and a status label. A scroll listener set up in the constructor
 * raises isLoading near the end of the list, and resetLoading lowers it again so the next approach
 * to the end can raise it. Each entry holder keeps the complaint last bound to it, which its click
 * handler uses to build the chat intent.
 */
package app.recharge;

import android.content.Context;
import android.content.Intent;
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

import fendaRia.v725.tisyaplus.ChatActivity;
import fendaRia.v725.tisyaplus.R;

public class ComplaintAdapter extends RecyclerView.Adapter {
    private final ArrayList items;
    /**
     * Used for colour lookups while binding and to start the chat activity when a row is clicked.
     */
    private final Context context;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_PROGRESS = 0;
    private ActionCallback loadMoreListener;
    private boolean isLoading;
    private final int VISIBLE_THRESHOLD = 5;
    private int lastVisibleItem, totalItemCount;

    public ComplaintAdapter(Context context, ArrayList items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        // Only a LinearLayoutManager gives the last visible position that the trigger needs, so
        // with any other layout manager no scroll listener is added.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading) {
                        // Example: 30 items with the last visible position at 25 gives 30 <= 25 +
                        // 5, so the flag is set, and while it stays set further scrolls do nothing
                        // here.
                        if (totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                            // Near the end of the list: mark as loading until resetLoading() is called
                            ActionCallback listener = loadMoreListener;
                            isLoading = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the flag set by the scroll listener so it can fire again, and calling it when the
     * flag is already false changes nothing.
     */
    public void resetLoading(){
        isLoading = false;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element marks a progress row, and items must be non-null here, unlike in
        // getItemCount, which accepts a null list.
        return items.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_PROGRESS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ComplaintViewHolder) {
            // Non-null elements are taken to be ComplaintEntry, and any other type fails the cast.
            ComplaintEntry complain = (ComplaintEntry) items.get(position);
            String subject = complain.getSubject();
            String time = complain.getTime();
            String sender = complain.getSender();
            // Every entry row gets the same icon and background colour, so only the text fields
            // and the status label vary between rows.
            int status = complain.getStatus();
            ((ComplaintViewHolder) holder).imageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
            ((ComplaintViewHolder) holder).complainImage.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
            ((ComplaintViewHolder) holder).complainImage.setImageResource(R.drawable.billpay);
            ((ComplaintViewHolder) holder).subjectText.setText(subject);
            ((ComplaintViewHolder) holder).senderText.setText(sender);
            ((ComplaintViewHolder) holder).timeText.setText(time);
            // The status checks are separate ifs, but the values exclude each other, so at most
            // one branch runs, and for a status outside 1 to 5 the label keeps whatever text, size
            // and colour an earlier binding of this recycled holder left.
            if (status == 1) {
                // status 1 --- Open --- 10sp
                ((ComplaintViewHolder) holder).statusText.setText("Open");
                ((ComplaintViewHolder) holder).statusText.setTextSize(10);
                ((ComplaintViewHolder) holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
            } if (status == 2) {
                // status 2 --- Answered --- 10sp
                ((ComplaintViewHolder) holder).statusText.setText("Answered");
                ((ComplaintViewHolder) holder).statusText.setTextSize(10);
                ((ComplaintViewHolder) holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
            } if (status == 3) {
                // status 3 --- In Progress --- 10sp
                ((ComplaintViewHolder) holder).statusText.setText("In Progress");
                ((ComplaintViewHolder) holder).statusText.setTextSize(10);
                ((ComplaintViewHolder) holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
            } if (status == 4) {
                // status 4 --- On Hold --- 10sp
                ((ComplaintViewHolder) holder).statusText.setText("On Hold");
                ((ComplaintViewHolder) holder).statusText.setTextSize(10);
                ((ComplaintViewHolder) holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
            } if (status == 5) {
                // status 5 --- Close --- 11sp
                ((ComplaintViewHolder) holder).statusText.setText("Close");
                ((ComplaintViewHolder) holder).statusText.setTextSize(11);
                ((ComplaintViewHolder) holder).statusText.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
            }
            ((ComplaintViewHolder) holder).boundComplaint = complain;
        } else {
            ((ComplaintProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == VIEW_TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_complain, parent, false);
            return new ComplaintViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new ComplaintProgressViewHolder(v);
        }
    }

    /**
     * Caches its views once and keeps the complaint last bound to it, and as an inner class it
     * uses the adapter's context to start the chat screen.
     */
    public class ComplaintViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout imageLayout;
        public ImageView complainImage;
        public TextView subjectText, statusText, senderText, timeText;
        public ComplaintEntry boundComplaint;


        public ComplaintViewHolder(View itemView) {
            super(itemView);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);
            complainImage = itemView.findViewById(R.id.image_complain);
            subjectText = itemView.findViewById(R.id.tv_sub);
            senderText = itemView.findViewById(R.id.tv_sender);
            timeText = itemView.findViewById(R.id.tv_complain_time);
            statusText = itemView.findViewById(R.id.tv_complain_status);
            itemView.setOnClickListener(view->{
                // Read at click time, so the intent carries the id of the row currently shown,
                // passed under the extra key KEY_complainId.
                String complainId=boundComplaint.getComplainId();
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("KEY_complainId", complainId);
                context.startActivity(intent);
            });
        }
    }

    /**
     * Holds only the progress bar, which binding switches to indeterminate mode.
     */
    public static class ComplaintProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ComplaintProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
