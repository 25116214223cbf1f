/*
 * Shows access-log entries in a RecyclerView, where a null element in the list stands for a
 * loading row drawn with a progress bar instead of an entry. getItemViewType picks the row kind
 * from whether the element is null, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it, so all three must agree on the two view-type values. The constructor
 * attaches a scroll listener that raises the isLoading flag when the user nears the end of the
 * list. Tapping an entry row opens a detail dialog built from the entry stored on its view holder
 * during binding.
 */
package app.recharge;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class AccessLogAdapter extends RecyclerView.Adapter {
    /**
     * Null elements are allowed and become progress rows, while non-null elements are cast to
     * AccessLogEntry when bound.
     */
    private final ArrayList items;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_PROGRESS = 0;
    private ActionCallback loadMoreListener;
    private boolean isLoading;
    /**
     * Number of rows from the end of the list at which the scroll listener reacts.
     */
    private final int VISIBLE_THRESHOLD = 5;
    private int lastVisibleItem, totalItemCount;

    public AccessLogAdapter(Context context, ArrayList items, RecyclerView recyclerView) {
        this.items = items;
        // The scroll trigger needs findLastVisibleItemPosition, so with any other layout manager
        // no listener is added and isLoading never changes.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading) {
                        // Example: with 20 items and the last visible position at 15, 20 <= 15 + 5
                        // holds and the flag is raised, while at position 14 it does not.
                        if (totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                            // Near the end of the list: mark as loading so this triggers once
                            ActionCallback listener = loadMoreListener;
                            // Because the outer check needs isLoading to be false, later scrolls
                            // skip this block while the flag stays set, and this class has no
                            // method that clears it.
                            isLoading = true;
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, but getItemViewType and onBindViewHolder read items
        // without that check, so they only run when there are rows to show.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_PROGRESS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, chosen by onCreateViewHolder from the view type, tells entry rows
        // from progress rows, and the else branch treats every other holder as the progress kind.
        if (holder instanceof AccessLogViewHolder) {
            // The entry is also stored on the holder at the end of this branch, which is what the
            // click listener reads, because a recycled holder keeps one listener and must see the
            // row it currently shows.
            AccessLogEntry entry = (AccessLogEntry) items.get(position);
            String ip = entry.getIp();
            String time = entry.getTime();
            String event = entry.getEvent();
            String activity = entry.getActivity();
            ((AccessLogViewHolder) holder).ipText.setText(ip);
            ((AccessLogViewHolder) holder).eventText.setText(event);
            ((AccessLogViewHolder) holder).activityText.setText(activity);
            ((AccessLogViewHolder) holder).timeText.setText(time);
            ((AccessLogViewHolder) holder).boundEntry = entry;
        } else {
            ((AccessLogProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == VIEW_TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_access_logs, parent, false);
            return new AccessLogViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new AccessLogProgressViewHolder(v);
        }
    }


    /**
     * Caches the row's four text views at construction and holds the entry last bound to it, which
     * its click handler reads.
     */
    public class AccessLogViewHolder extends RecyclerView.ViewHolder {
        public TextView ipText, timeText, eventText, activityText;
        public AccessLogEntry boundEntry;

        public AccessLogViewHolder(View itemView) {
            super(itemView);
            ipText = itemView.findViewById(R.id.tv_logs_ip);
            timeText = itemView.findViewById(R.id.tv_logs_time);
            eventText = itemView.findViewById(R.id.tv_event);
            activityText = itemView.findViewById(R.id.tv_logs_activity);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read at click time from boundEntry, so the dialog shows the row's
                    // current binding, and a click before any bind would find boundEntry null.
                    String ip = boundEntry.getIp();
                    String time = boundEntry.getTime();
                    String event = boundEntry.getEvent();
                    String activity = boundEntry.getActivity();
                    final Dialog dialog = new Dialog(v.getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_details_access_logs);
                    // The window is first sized to fill the screen, then after show() its
                    // attributes are copied and rewritten so the width stays full but the height
                    // wraps the content.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // With cancel disabled, back presses and outside taps do not close the dialog,
                    // so the close button below is the way out.
                    dialog.setCancelable(false);
                    dialog.show();
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    // These lookups search the dialog's content view, so they need setContentView
                    // to have run first.
                    TextView txtIp = dialog.findViewById(R.id.tv_ip_address);
                    TextView txtTime = dialog.findViewById(R.id.tv_logs_time);
                    TextView txtEvent = dialog.findViewById(R.id.tv_event);
                    TextView txtActivity = dialog.findViewById(R.id.tv_activity);
                    Button btnClose = dialog.findViewById(R.id.btn_logs_close);
                    txtIp.setText(ip);
                    txtTime.setText(time);
                    txtEvent.setText(event);
                    txtActivity.setText(activity);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * It uses no adapter state and only exposes the progress bar, which binding switches to
     * indeterminate mode.
     */
    public static class AccessLogProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public AccessLogProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
