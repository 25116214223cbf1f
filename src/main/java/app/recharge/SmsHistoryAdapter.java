/*
 * Binds SMS history entries to a RecyclerView. Each SmsHistoryItem becomes a detail row, and each
 * null entry becomes a spinning progress row. A scroll listener added in the constructor calls the
 * load-more callback once when the last visible position comes within five of the end, then stays
 * silent until resetLoadTrigger is called. Binding maps the numeric status to a label and color,
 * and picks an operator image through ServiceDatabaseHelper, falling back to a file name built
 * from the operator and then to a text badge. Tapping a row opens a details dialog for the item
 * last bound to that holder.
 */
package app.recharge;

import android.app.Dialog;
import android.content.Context;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class SmsHistoryAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Holds the caller's list by reference, not a copy. Entries are SmsHistoryItem rows or null
     * placeholders; the constructor replaces this empty default with the passed list.
     */
    private ArrayList items = new ArrayList();
    /**
     * Folder under the public Downloads directory, named by AppConfig.getAppName(), where operator
     * image files are looked up on each bind.
     */
    private final String downloadPath;
    private final ServiceDatabaseHelper dbHelper;
    private ActionCallback loadMoreListener;
    /**
     * Latches after one load-more call so that later scroll events don't fire it again; only
     * resetLoadTrigger clears it.
     */
    private boolean loadTriggered;
    /**
     * Written by the scroll listener and read only inside onScrolled.
     */
    private int totalItemCount;
    private int lastVisibleIndex;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder makes a progress holder for
     * any value other than viewTypeItem.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    /**
     * How many positions before the end loading more starts.
     */
    private final int threshold = 5;

    /**
     * The RecyclerView needs its layout manager set beforehand. If that manager is not a
     * LinearLayoutManager, no scroll listener is added and the load-more callback never runs.
     */
    public SmsHistoryAdapter(Context context, ArrayList items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        String brand_name = AppConfig.getAppName();
        this.downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand_name;
        dbHelper = new ServiceDatabaseHelper(context);
        // Load more data when the list is scrolled near its end.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Both counts are read on every scroll event; the
                    // comparison allows a gap of up to threshold (5) positions between them.
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and last visible position 15, 20 <= 15 + 5 holds and
                    // loading starts; at position 14 it does not. The latch is set even when no
                    // listener is registered, so a listener added later still waits for
                    // resetLoadTrigger.
                    if (!loadTriggered && totalItemCount <= lastVisibleIndex + threshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onAction();
                        }
                        loadTriggered = true;
                    }
                }
            });
        }
    }

    /**
     * Call once the newly loaded items are in the list, so the next approach to the end can fire
     * the callback again.
     */
    public void resetLoadTrigger() {
        this.loadTriggered = false;
    }

    public void setOnLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the place for a progress row, such as one appended while the next
        // page loads.
        if (items.get(position) != null)
            return viewTypeItem;
        else
            return viewTypeProgress;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type follows getItemViewType, so a non-null entry here must be an
        // SmsHistoryItem or the cast fails.
        if (holder instanceof SmsViewHolder) {
            SmsHistoryItem item = (SmsHistoryItem) items.get(position);
            String rNumber = item.getNumber();
            String rCost = item.getCost();
            String rSms = item.getMessage();
            int rStatus = item.getStatus();
            String rDate = item.getTime();
            String rOperatorName = item.getOperator();
            int rOperatorId = item.getServiceId();

            SmsViewHolder viewHolder = (SmsViewHolder) holder;
            // item number
            viewHolder.numberText.setText(rNumber);
            // item cost
            viewHolder.costText.setText(rCost);
            // item message
            viewHolder.messageText.setText(rSms);
            // Status codes: 0 pending, 1 process, 2 failed, 3 and 5 cancel, 4 complete. Every
            // branch also sets the time; complete uses text size 11 and the others 10.
            if (rStatus == 0) {
                // item date
                viewHolder.timeText.setText(rDate);
                // item status
                viewHolder.statusText.setText("PENDING");
                viewHolder.statusText.setTextSize(10);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.pending_color));
            }
            if (rStatus == 1) {
                // item date
                viewHolder.timeText.setText(rDate);
                // item status
                viewHolder.statusText.setText("Process");
                viewHolder.statusText.setTextSize(10);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.processed_color));
            }
            if (rStatus == 2) {
                // item date
                viewHolder.timeText.setText(rDate);
                // item status
                viewHolder.statusText.setText("Failed");
                viewHolder.statusText.setTextSize(10);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.failed_color));
            }
            if (rStatus == 3 || rStatus == 5) {
                // item time
                viewHolder.timeText.setText(rDate);
                // item status
                viewHolder.statusText.setText("Cancel");
                viewHolder.statusText.setTextSize(10);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.canceled_color));
            }
            if (rStatus == 4) {
                // item time
                viewHolder.timeText.setText(rDate);
                // item status
                viewHolder.statusText.setText("Complete");
                viewHolder.statusText.setTextSize(11);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.completed_color));
            }
            // Stays empty when no database row matches, which leads to the fallback name below.
            String savedImageName = "";
            // item image
            if (rOperatorId > 0) {
                // If several rows match, the loop keeps only the last row's column 6.
                Cursor getServicesImage = dbHelper.getServiceDetailsByType(String.valueOf(rOperatorId));
                // The cursor is closed whether or not rows came back, before the name is used.
                if (getServicesImage.getCount() > 0) {
                    while (getServicesImage.moveToNext()) {
                        savedImageName = getServicesImage.getString(6);
                    }
                }
                getServicesImage.close();
                // A name under 3 characters counts as missing. It is rebuilt from the operator
                // name, lower-cased with spaces removed, plus .png; for example "My Net" gives
                // "mynet.png".
                if (savedImageName.length() < 3) {
                    savedImageName = rOperatorName.toLowerCase().replaceAll(" ", "") + ".png";
                }
                // The file's existence is checked on storage at every bind, and when present it is
                // decoded in full each time.
                String imageOnCardFile = downloadPath + "/" + savedImageName;
                boolean imageExists = new File(imageOnCardFile).exists();
                if (imageExists) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imageOnCardFile);
                    // Clears the badge's background that a recycled holder may still carry.
                    viewHolder.imageView.setBackgroundResource(0);
                    viewHolder.imageView.setImageBitmap(myBitmap);
                } else {
                    // Without an image file, the row shows a badge of at most three upper-case
                    // letters from the operator name with spaces removed, on the default button
                    // background; "My Net" gives "MYN".
                    String newChars = item.getOperator().toUpperCase().replaceAll(" ", "");
                    newChars = newChars.substring(0, Math.min(3, newChars.length()));
                    viewHolder.imageView.setBackgroundResource(R.drawable.button_background_default);
                    viewHolder.imageView.setImageBitmap(AppConfig.createTextBitmap(newChars, 14));
                }
            } else {
                // An operator id of 0 or below shows neither image nor badge. Both the background
                // and the image are cleared, so a recycled holder doesn't keep the previous row's
                // picture.
                viewHolder.imageView.setBackgroundResource(0);
                viewHolder.imageView.setImageDrawable(null);
            }
            // The click listener reads this field at tap time, so it must be set on every bind for
            // the dialog to match the row on screen.
            viewHolder.item = item;
        } else {
            // Only null entries reach this holder; indeterminate mode keeps the bar animating
            // without a progress value.
            SmsProgressViewHolder progressViewHolder = (SmsProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are inflated with attachToRoot false, so RecyclerView attaches the view
        // itself.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_history_sms, parent, false);
            return new SmsViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            return new SmsProgressViewHolder(view);
        }
    }

    /**
     * An inner class, not static, so the click listener can use the adapter's context for the
     * dialog and colors.
     */
    public class SmsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by onBindViewHolder and null until the first bind.
         */
        public SmsHistoryItem item;
        public LinearLayout imageLayout;
        public ImageView imageView;
        public TextView numberText;
        public TextView costText;
        public TextView messageText;
        public TextView timeText;
        public TextView statusText;

        public SmsViewHolder(View view) {
            super(view);
            imageLayout = view.findViewById(R.id.image_layout);
            imageView = view.findViewById(R.id.image_sms_history);
            numberText = view.findViewById(R.id.tv_sms_number);
            costText = view.findViewById(R.id.tv_sms_cost);
            messageText = view.findViewById(R.id.tv_sms);
            timeText = view.findViewById(R.id.tv_sms_time);
            statusText = view.findViewById(R.id.tv_sms_status);
            // One listener per holder, set once at creation. It reads item when tapped rather than
            // capturing a row, so after recycling the dialog follows the newly bound item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the item viewed before the dialog opens; the row itself is not rebound
                    // here.
                    item.markViewed();
                    String smsNumber = item.getNumber();
                    String smsSender = item.getSenderName();
                    String smsSenderId = item.getSmsSender();
                    String smsOut = item.getMessage();
                    String smsCost = item.getCost();
                    // The dialog shows getDate, while the row shows getTime.
                    String smsDate = item.getDate();
                    String smsIp = item.getIp();
                    int status = item.getStatus();
                    // open a new dialog
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_details_sms);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Not cancelable, so back presses and outside taps are ignored and only the
                    // close button dismisses it.
                    dialog.setCancelable(false);
                    dialog.show();
                    // After show, the window attributes are copied and changed to full width and
                    // content height, replacing the full-screen size set before show.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    TextView wName = dialog.findViewById(R.id.tv_sender);
                    TextView wSenderId = dialog.findViewById(R.id.tv_sms_sender);
                    TextView wNumber = dialog.findViewById(R.id.tv_sms_receiver);
                    TextView wMessage = dialog.findViewById(R.id.tv_sms);
                    TextView wCost = dialog.findViewById(R.id.tv_sms_cost);
                    TextView wStatus = dialog.findViewById(R.id.tv_sms_status);
                    TextView wSentDate = dialog.findViewById(R.id.tv_sms_date);
                    TextView wIp = dialog.findViewById(R.id.tv_sms_ip);
                    Button wCloseButton = dialog.findViewById(R.id.btn_sms_close);
                    // set sms details into the dialog
                    wName.setText(smsSender);
                    wSenderId.setText(smsSenderId);
                    wNumber.setText(smsNumber);
                    wMessage.setText(smsOut);
                    wCost.setText(smsCost);
                    wSentDate.setText(smsDate);
                    wIp.setText(smsIp);
                    // item status
                    if (status == 0) {
                        wStatus.setText("Pending");
                        wStatus.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
                    }
                    if (status == 1) {
                        wStatus.setText("Process");
                        wStatus.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
                    }
                    if (status == 2) {
                        wStatus.setText("Failed");
                        wStatus.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
                    }
                    if (status == 3 || status == 5) {
                        wStatus.setText("Cancel");
                        wStatus.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
                    }
                    if (status == 4) {
                        wStatus.setText("Complete");
                        wStatus.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
                    }
                    // Closing only dismisses the dialog; the item is not changed.
                    wCloseButton.setOnClickListener(new View.OnClickListener() {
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
     * Static because it needs nothing from the adapter; it only holds the progress bar.
     */
    public static class SmsProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public SmsProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
