/*
 * Shows distributors in a RecyclerView, where a null entry in the list stands for a loading row
 * with a spinner. getItemViewType picks the row kind from that null check, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then fills in the name, mobile and two-line
 * address, or starts the progress bar. The adapter holds the caller's own ArrayList, so the
 * caller's changes show up only after it notifies the adapter. A scroll listener measures how near
 * the last visible row is to the end and sets the loading flag once it comes within five rows.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class DistributorListAdapter extends RecyclerView.Adapter {
    private final Context context;

    /**
     * Both counters are refreshed from the layout manager on every scroll event.
     */
    private int lastVisibleItem;
    private int totalItemCount;

    /**
     * While this is true, the near-end check in the scroll listener does not trip again.
     */
    private boolean loading;

    /**
     * A raw list whose elements must be DistributorItem or null; any other type fails the cast in
     * onBindViewHolder.
     */
    private ArrayList items = new ArrayList();

    private final int viewTypeProgress = 0;
    private final int viewTypeItem = 1;

    private ActionCallback loadMoreListener;
    /**
     * How many rows before the end the scroll listener reacts.
     */
    private final int visibleThreshold = 5;

    public DistributorListAdapter(Context context, ArrayList items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;

        // GridLayoutManager also passes this test, because it extends LinearLayoutManager. With
        // any other layout manager there is no near-end detection.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Example: with 20 rows and row 15 last visible, 20 <= 15 + 5 holds and the
                    // flag is set. With row 14 last visible, 20 > 19 and nothing happens.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        ActionCallback listener = loadMoreListener;
                        loading = true;
                    }
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The list itself must not be null here, because get is called without the null check that
        // getItemCount makes.
        return items.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_distributor, parent, false);
            return new DistributorViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof DistributorViewHolder) {
            DistributorViewHolder holder = (DistributorViewHolder) viewHolder;
            // The cast holds because getItemViewType gives item holders only to non-null entries.
            DistributorItem distributor = (DistributorItem) items.get(position);

            String name = distributor.getName();
            String mobile = distributor.getMobile();
            String area = distributor.getArea();
            String thana = distributor.getThana();
            String district = distributor.getDistrict();
            String country = distributor.getCountry();

            holder.nameText.setText(name);
            holder.mobileText.setText(mobile);
            // Gives "area, thana" on the first line and "district, country" on the second. A null
            // field shows as the text null because of string concatenation.
            holder.addressText.setText(area + ", " + thana + "\n" + district + ", " + country);
            // Replaced on every rebind, so it always matches the row the holder currently shows.
            holder.item = distributor;
        } else {
            ProgressViewHolder loadingViewHolder = (ProgressViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }


    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    public class DistributorViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView mobileText;
        public TextView addressText;

        public DistributorItem item;

        public DistributorViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            mobileText = (TextView) itemView.findViewById(R.id.tv_mobile);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);

        }
    }
}
