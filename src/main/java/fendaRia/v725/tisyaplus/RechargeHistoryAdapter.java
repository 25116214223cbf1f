/*
 * A RecyclerView adapter over a caller-owned list of RechargeRecord objects and null placeholders.
 * getItemViewType picks a record row or a loading row, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the record row with its text, status label and logo. A scroll
 * listener installed in the constructor calls the load-more callback when the end of the list
 * nears and then stays quiet until resetLoadMore is called. The list is never modified here; the
 * caller edits it and then calls insertItemAt, removeItemAt or refreshAll so the view matches.
 */
package fendaRia.v725.tisyaplus;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import app.recharge.ActionCallback;
import app.recharge.AppConfig;
import app.recharge.RechargeRecord;
import app.recharge.ServiceDatabaseHelper;

/**
 * Shows recharge history rows; a null entry in the list is rendered as a loading row, so the
 * screen appends null while the next page is fetched and removes it when the page arrives.
 */
public class RechargeHistoryAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * This is the same list object the caller passed in, not a copy; changes the caller makes must
     * be followed by one of the notify wrappers below.
     */
    private ArrayList items;
    private final String downloadPath;
    private final ServiceDatabaseHelper dbHelper;
    private ActionCallback loadMoreListener;
    /**
     * True from the moment a load-more request fires until resetLoadMore; it gates the scroll
     * listener so each page is requested once.
     */
    private boolean loading;
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    /**
     * Example: with 20 items and the last visible row at position 15, 20 <= 15 + 5 holds and the
     * next page is requested; at position 14 the test fails, since 20 > 19.
     */
    private final int threshold = 5;

    public RechargeHistoryAdapter(Context context, ArrayList items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        // Logos are looked up as files in the public Downloads folder, under a subfolder named
        // after the app; the path is computed once here.
        this.downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + AppConfig.getAppName();
        dbHelper = new ServiceDatabaseHelper(context);
        // Asks for the next page once the list is scrolled to within threshold rows of its end.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalCount = layoutManager.getItemCount();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    // Fires once until resetLoadMore is called after the page has arrived.
                    if (!loading && totalCount <= lastVisible + threshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onAction();
                        }
                        // Set even when no listener is registered, so a listener added later still
                        // waits for resetLoadMore before it is called.
                        loading = true;
                    }
                }
            });
        }
    }

    public void setLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void resetLoadMore() {
        loading = false;
    }

    /**
     * Only notifies the view; the caller must already have inserted the element, for example a
     * null loading row, at this position in the shared list.
     */
    public void insertItemAt(int position) {
        notifyItemInserted(position);
    }

    /**
     * Only notifies the view; the caller removes the element from the shared list before calling
     * this.
     */
    public void removeItemAt(int position) {
        notifyItemRemoved(position);
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element yields the progress type; RecyclerView only asks about positions below
        // getItemCount.
        return items.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than viewTypeItem gets the loading layout.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recharge_history, parent, false);
            return new RechargeViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A progress holder only needs its spinner set indeterminate; nothing is read from the
        // list for it.
        if (!(holder instanceof RechargeViewHolder)) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            return;
        }
        RechargeRecord item = (RechargeRecord) items.get(position);
        RechargeViewHolder viewHolder = (RechargeViewHolder) holder;
        viewHolder.numberText.setText(item.getNumber());
        // Example: amount "50" with type name "Prepaid" is shown as "50 (Prepaid)".
        viewHolder.amountText.setText(item.getAmount() + " (" + item.getTypeName() + ")");
        viewHolder.costText.setText(item.getCost());
        viewHolder.balanceText.setText(item.getBalance());
        viewHolder.transactionText.setText(item.getTransactionId());
        viewHolder.timeText.setText(item.getTime());
        // Status codes: 0 pending, 1 process, 2 failed, 3 and 5 cancel, 4 complete.
        int status = item.getStatus();
        if (status == 0) {
            setStatus(viewHolder.statusText, "PENDING", R.color.pending_color);
        } else if (status == 1) {
            setStatus(viewHolder.statusText, "Process", R.color.processed_color);
        } else if (status == 2) {
            setStatus(viewHolder.statusText, "Failed", R.color.failed_color);
        } else if (status == 3 || status == 5) {
            setStatus(viewHolder.statusText, "Cancel", R.color.canceled_color);
        } else if (status == 4) {
            setStatus(viewHolder.statusText, "Complete", R.color.completed_color);
        }
        // The service logo is the services table's LOGO for this service id, else the service
        // name, else a text badge of its first letters.
        String imageName = "";
        // The services table is queried on every bind; the loop keeps column 6 of the last row,
        // and with no rows imageName stays empty.
        Cursor cursor = dbHelper.getServiceDetailsByType(String.valueOf(item.getServiceId()));
        while (cursor.moveToNext()) {
            imageName = cursor.getString(6);
        }
        cursor.close();
        // Any value shorter than three characters, the empty one included, counts as no logo; a
        // service named "Mobile Top Up" then looks for "mobiletopup.png".
        if (imageName.length() < 3) {
            imageName = item.getService().toLowerCase().replaceAll(" ", "") + ".png";
        }
        File imageFile = new File(downloadPath + "/" + imageName);
        if (imageFile.exists()) {
            // The file is decoded again on each bind; nothing is cached between rows.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
            // Clears the badge's background that a recycled holder may still carry.
            viewHolder.imageView.setBackgroundResource(0);
            viewHolder.imageView.setImageBitmap(bitmap);
        } else {
            String badge = item.getService().toUpperCase().replaceAll(" ", "");
            // Math.min keeps names shorter than three letters whole: "Mobile Top Up" becomes
            // "MOB", while "TV" stays "TV".
            badge = badge.substring(0, Math.min(3, badge.length()));
            viewHolder.imageView.setBackgroundResource(R.drawable.button_background_default);
            viewHolder.imageView.setImageBitmap(AppConfig.createTextBitmap(badge, 14));
        }
    }

    /**
     * The color is a resource id resolved against the adapter's context.
     */
    private void setStatus(TextView statusText, String text, int color) {
        statusText.setText(text);
        statusText.setTextColor(ContextCompat.getColor(context, color));
    }

    /**
     * Views are looked up once per inflated row and reused on every bind of that holder.
     */
    public static class RechargeViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView numberText, amountText, costText, balanceText, transactionText, timeText, statusText;

        public RechargeViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_recharge_history);
            numberText = view.findViewById(R.id.tv_recharge_number);
            amountText = view.findViewById(R.id.tv_recharge_amount);
            costText = view.findViewById(R.id.tv_recharge_cost);
            balanceText = view.findViewById(R.id.tv_recharge_bal);
            transactionText = view.findViewById(R.id.tv_recharge_tid);
            timeText = view.findViewById(R.id.tv_recharge_time);
            statusText = view.findViewById(R.id.tv_recharge_status);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
