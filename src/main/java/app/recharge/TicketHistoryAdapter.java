/*
 * Binds ticket history entries to a RecyclerView. Each TicketHistoryItem becomes a row showing
 * route, dates, note and details, and each null entry becomes a spinning progress row. The
 * constructor reads the brand name from the "MyPref" preferences to find image files under
 * Downloads. It also adds a scroll listener that calls the load-more callback once near the end,
 * until resetLoadTrigger is called. Binding clears the time and status, then sets them from the
 * status code, and picks a service image from ServiceDatabaseHelper, a derived file name, or a
 * letter badge. Tapping a row copies the bound item's fields into the holder and shows them in a
 * details dialog.
 */
package app.recharge;

import android.app.Dialog;
import android.content.Context;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

/**
 * Shows ticket history rows from TicketHistoryItem items; a null entry is shown as a loading row at
 * that position.
 */
public class TicketHistoryAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Shared with the caller by reference; the constructor replaces this empty default with the
     * passed list.
     */
    private ArrayList items = new ArrayList();
    /**
     * Used only to look up service image names while binding rows.
     */
    private final ServiceDatabaseHelper dbHelper;
    /**
     * Downloads subfolder named by the "KEY_brand" preference and fixed at construction. With no
     * saved brand the folder is "none", and a brand saved later only applies to adapters created
     * after it.
     */
    private final String downloadPath;
    private ActionCallback loadMoreListener;
    /**
     * Set once the load-more callback fires and stays true until resetLoadTrigger, so each
     * approach to the end requests one page.
     */
    private boolean loadTriggered;
    /**
     * Written by the scroll listener and read only inside onScrolled.
     */
    private int totalItemCount;
    private int lastVisibleIndex;
    /**
     * View type codes; any value other than viewTypeItem makes onCreateViewHolder build a progress
     * holder.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    /**
     * How many positions before the end loading more starts.
     */
    private final int preloadThreshold = 5;
    /**
     * This preferences file is read only in the constructor, for the brand folder name.
     */
    private final String prefName = "MyPref";
    private final SharedPreferences prefs;

    /**
     * The RecyclerView needs its layout manager set beforehand. With a manager that is not a
     * LinearLayoutManager no listener is added; GridLayoutManager extends LinearLayoutManager, so
     * it still counts.
     */
    public TicketHistoryAdapter(Context context, ArrayList items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String brand_name = prefs.getString("KEY_brand", "none");
        this.downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand_name;
        // Load more data when the list is scrolled near its end.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Reads both counts on every scroll event and allows
                    // a gap of up to preloadThreshold (5) positions between them.
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                    // Example: 30 items with position 25 last visible gives 30 <= 30, so the
                    // callback runs and the latch closes. Scrolling further fires nothing more
                    // until resetLoadTrigger.
                    if (!loadTriggered && totalItemCount <= lastVisibleIndex + preloadThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onAction();
                        }
                        loadTriggered = true;
                    }
                }
            });
        }
        // Opens the service database helper used for image lookups in onBindViewHolder.
        this.dbHelper = new ServiceDatabaseHelper(context);
    }

    /**
     * Call after new items have been added, so reaching the end again requests another page.
     */
    public void resetLoadTrigger() {
        this.loadTriggered = false;
    }

    /**
     * A null listener is allowed; the scroll check still closes the latch without calling
     * anything.
     */
    public void setOnLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-null entry must be a TicketHistoryItem or the cast in onBindViewHolder fails.
        if (items.get(position) != null) {
            return viewTypeItem;
        } else {
            return viewTypeProgress;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type comes from getItemViewType, so only non-null entries reach this branch.
        if (holder instanceof TicketViewHolder) {
            TicketHistoryItem item = (TicketHistoryItem) items.get(position);
            String iProvider = item.getProvider();
            String iNumber = item.getNumber();
            String iFlyFrom = item.getFlyFrom();
            String iFlyTo = item.getFlyTo();
            String iFromDate = item.getFromDate();
            String iOutDate = item.getOutDate();
            String iNote = item.getNote();
            String iDetails = item.getDetails();
            int iStatus = item.getStatus();
            String iLastUpdate = item.getLastUpdate();
            int iServiceId = item.getServiceId();
            String iService = item.getService();

            // All eight text fields are set on every bind, so a recycled holder never shows an
            // earlier ticket's values.
            TicketViewHolder viewHolder = (TicketViewHolder) holder;
            // item provider name
            viewHolder.titleText.setText(iProvider);
            // fly from
            viewHolder.fromText.setText(iFlyFrom);
            // item ticket number
            viewHolder.numberText.setText(iNumber);
            // fly to
            viewHolder.toText.setText(iFlyTo);
            // from date
            viewHolder.dateText.setText(iFromDate);
            // out date
            viewHolder.outText.setText(iOutDate);
            // note
            viewHolder.noteText.setText(iNote);
            // details
            viewHolder.detailsText.setText(iDetails);

            // Status codes: 0 open, 1 processing, 2 hold, 3 and 5 cancel, 4
            // complete. Other values show no time or status, as a fresh row does.
            viewHolder.timeText.setText("");
            viewHolder.statusText.setText("");
            // Example: status 4 sets the time to the last update and shows "Complete" at size 11
            // in the completed color. Status 7 matches no branch and keeps the two empty strings.
            if (iStatus == 0) {
                // update date
                viewHolder.timeText.setText(iLastUpdate);
                // item status
                viewHolder.statusText.setText("OPEN");
                viewHolder.statusText.setTextSize(10);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.pending_color));
            }
            if (iStatus == 1) {
                // update date
                viewHolder.timeText.setText(iLastUpdate);
                // item status
                viewHolder.statusText.setText("Processing");
                viewHolder.statusText.setTextSize(10);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.processed_color));
            }
            // Details are set again here and in the 3, 5 and 4 branches, with the same value
            // already set above.
            if (iStatus == 2) {
                // details
                viewHolder.detailsText.setText(iDetails);
                // update date
                viewHolder.timeText.setText(iLastUpdate);
                // item status
                viewHolder.statusText.setText("HOLD");
                viewHolder.statusText.setTextSize(10);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.failed_color));
            }
            // Only the cancel and complete branches make the time visible; no branch here hides
            // it.
            if (iStatus == 3 || iStatus == 5) {
                // details
                viewHolder.detailsText.setText(iDetails);
                // visible update date
                viewHolder.timeText.setVisibility(View.VISIBLE);
                // update date
                viewHolder.timeText.setText(iLastUpdate);
                // item status
                viewHolder.statusText.setText("Cancel");
                viewHolder.statusText.setTextSize(10);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.canceled_color));
            }
            if (iStatus == 4) {
                // details
                viewHolder.detailsText.setText(iDetails);
                // visible update date
                viewHolder.timeText.setVisibility(View.VISIBLE);
                // update date
                viewHolder.timeText.setText(iLastUpdate);
                // item status
                viewHolder.statusText.setText("Complete");
                viewHolder.statusText.setTextSize(11);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.completed_color));
            }
            // Stays empty when no database row matches, which leads to the derived name below.
            String savedImageName = "";
            // item image
            if (iServiceId > 0) {
                // Only column 6 of the last matching row is kept.
                Cursor getServicesImage = dbHelper.getServiceDetailsByType(String.valueOf(iServiceId));
                // The cursor is closed whether or not rows came back, before the name is used.
                if (getServicesImage.getCount() > 0) {
                    while (getServicesImage.moveToNext()) {
                        savedImageName = getServicesImage.getString(6);
                    }
                }
                getServicesImage.close();
                // A name under 3 characters is treated as missing and built from the service, for
                // example "Air Tel" becomes "airtel.png".
                if (savedImageName.length() < 3) {
                    savedImageName = iService.toLowerCase().replaceAll(" ", "") + ".png";
                }
                // The file's existence is checked at every bind, and the image is decoded from
                // storage each time.
                String imageOnCardFile = downloadPath + "/" + savedImageName;
                boolean imageExists = new File(imageOnCardFile).exists();
                if (imageExists) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imageOnCardFile);
                    // Clears any badge background left on a recycled holder before showing the
                    // image.
                    viewHolder.imageView.setBackground(null);
                    viewHolder.imageView.setImageBitmap(myBitmap);
                } else {
                    // The badge holds up to three upper-case letters from the service with spaces
                    // removed.
                    String newChars = item.getService().toUpperCase().replaceAll(" ", "");
                    newChars = newChars.substring(0, Math.min(3, newChars.length()));
                    // Example: service "Sky Way" gives "SKYWAY", cut to "SKY", drawn at size 14 on
                    // the default button background.
                    viewHolder.imageView.setBackgroundResource(R.drawable.button_background_default);
                    viewHolder.imageView.setImageBitmap(AppConfig.createTextBitmap(newChars, 14));
                }
            } else {
                // No service: no image or badge, as on a fresh row.
                viewHolder.imageView.setBackground(null);
                viewHolder.imageView.setImageDrawable(null);
            }
            // The click listener reads this field when tapped, so it must be set on every bind.
            viewHolder.item = item;
        } else {
            // Only null entries get this holder; indeterminate mode keeps it animating without a
            // progress value.
            TicketProgressViewHolder progressViewHolder = (TicketProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only viewTypeItem gets the ticket row layout; all other types inflate the shared
        // progress_item layout.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_ticket_history, parent, false);
            return new TicketViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            return new TicketProgressViewHolder(view);
        }
    }

    /**
     * An inner class, not static, so the click listener can reach the adapter's context for the
     * dialog and colors.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by onBindViewHolder and null until the first bind.
         */
        public TicketHistoryItem item;
        public LinearLayout imageLayout;
        public TextView titleText;
        public ImageView imageView;
        public TextView numberText;
        public TextView fromText;
        public TextView toText;
        public TextView dateText;
        public TextView outText;
        public TextView noteText;
        public TextView detailsText;
        public TextView timeText;
        public TextView statusText;

        /**
         * Copies of the tapped item's fields, filled on each click and then read by the dialog.
         * They keep the last tapped values until the next click.
         */
        public String id = "";
        public String sender = "";
        public String senderName = "";
        public String provider = "";
        public String number = "";
        public String flyFrom = "";
        public String flyTo = "";
        public String fromDate = "";
        public String outDate = "";
        public String note = "";
        public String details = "";
        public String lastUpdate = "";
        public String ip = "";
        /**
         * Starts at 0, the open code, until the first click copies the item's status.
         */
        public int status = 0;

        public TicketViewHolder(View view) {
            super(view);
            imageLayout = view.findViewById(R.id.image_layout);
            imageView = view.findViewById(R.id.image_ticket_history);
            titleText = view.findViewById(R.id.tv_ticket_title);
            numberText = view.findViewById(R.id.tv_ticket_number);
            fromText = view.findViewById(R.id.tv_ticket_from);
            toText = view.findViewById(R.id.tv_ticket_to);
            dateText = view.findViewById(R.id.tv_ticket_date);
            outText = view.findViewById(R.id.tv_ticket_out);
            noteText = view.findViewById(R.id.tv_ticket_note);
            detailsText = view.findViewById(R.id.tv_ticket_details);
            timeText = view.findViewById(R.id.tv_ticket_time);
            statusText = view.findViewById(R.id.tv_ticket_status);

            // on item click open the details dialog
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every field is refreshed from item at click time, so the dialog matches the
                    // row now bound to this holder. The id, sender and ip fields are stored here
                    // but not shown in the dialog.
                    id = item.getId();
                    sender = item.getSender();
                    senderName = item.getSenderName();
                    provider = item.getProvider();
                    number = item.getNumber();
                    flyFrom = item.getFlyFrom();
                    flyTo = item.getFlyTo();
                    fromDate = item.getFromDate();
                    outDate = item.getOutDate();
                    note = item.getNote();
                    details = item.getDetails();
                    lastUpdate = item.getLastUpdate();
                    ip = item.getIp();
                    status = item.getStatus();
                    // open a new dialog
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_details_ticket);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Not cancelable, so back presses and outside taps are ignored and the dialog
                    // closes only through its buttons.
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

                    TextView gSender = dialog.findViewById(R.id.tv_sender);
                    TextView gProvider = dialog.findViewById(R.id.tv_provider);
                    TextView gNumber = dialog.findViewById(R.id.tv_number);
                    TextView gFlyFrom = dialog.findViewById(R.id.tv_fly_from);
                    TextView gFlyTo = dialog.findViewById(R.id.tv_fly_to);
                    TextView gFromDate = dialog.findViewById(R.id.tv_from_date);
                    TextView gOutDate = dialog.findViewById(R.id.tv_out_date);
                    TextView gNote = dialog.findViewById(R.id.tv_note);
                    TextView gStatus = dialog.findViewById(R.id.tv_status);
                    TextView gDetails = dialog.findViewById(R.id.tv_details);
                    TextView gUpdateDate = dialog.findViewById(R.id.tv_update_date);
                    Button wCloseButton = dialog.findViewById(R.id.btn_close);
                    Button wSendButton = dialog.findViewById(R.id.btn_send);

                    // set ticket details into the dialog
                    gSender.setText(senderName);
                    gProvider.setText(provider);
                    gNumber.setText(number);
                    gFlyFrom.setText(flyFrom);
                    gFlyTo.setText(flyTo);
                    gFromDate.setText(fromDate);
                    gOutDate.setText(outDate);
                    gNote.setText(note);
                    gDetails.setText(details);
                    gUpdateDate.setText(lastUpdate);
                    // item status
                    if (status == 0) {
                        // Uses the same codes as the row, but with mixed-case labels and no size
                        // change. Codes 3 and 5 read "closed" here, while the row reads "Cancel".
                        gStatus.setText("Open");
                        gStatus.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
                    }
                    if (status == 1) {
                        gStatus.setText("Processing");
                        gStatus.setTextColor(ContextCompat.getColor(context, R.color.processed_color));
                    }
                    if (status == 2) {
                        gStatus.setText("Hold");
                        gStatus.setTextColor(ContextCompat.getColor(context, R.color.failed_color));
                    }
                    if (status == 3 || status == 5) {
                        gStatus.setText("closed");
                        gStatus.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
                    }
                    if (status == 4) {
                        gStatus.setText("Complete");
                        gStatus.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
                    }
                    // Each of the two buttons only dismisses the dialog.
                    wCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    wSendButton.setOnClickListener(new View.OnClickListener() {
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
    public static class TicketProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public TicketProgressViewHolder(View view) {
            super(view);
            // Expects progress_item to contain progressBar1; both adapters inflate that layout.
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
