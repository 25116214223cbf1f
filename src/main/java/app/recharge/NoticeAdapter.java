/*
 * Shows notices in a RecyclerView, where a null list entry stands for a loading row, and lets the
 * user open a notice or change its read state. getItemViewType maps notices to the notice row and
 * nulls to a progress row, and onCreateViewHolder inflates the matching layout. onBindViewHolder
 * fills the notice views and stores the NoticeItem on its holder for the click handlers. Tapping
 * the status area, or closing the details of an unread notice, toggles the status through
 * ServiceDatabaseHelper and restarts notice_Activity while finishing the current one, so the
 * context passed in must be an Activity.
 */
package app.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import fendaRia.v725.tisyaplus.R;
import fendaRia.v725.tisyaplus.notice_Activity;

public class NoticeAdapter extends RecyclerView.Adapter {
    final Context context;
    /**
     * Built from the same context and used only by the click handlers to change a notice's stored
     * status.
     */
    final ServiceDatabaseHelper store;
    /**
     * Entries are NoticeItem objects or null, and a null takes a progress row; the adapter only
     * reads this list.
     */
    private final ArrayList notices;
    private final int itemViewType = 1;
    private final int progressViewType=0;
    /**
     * How many rows from the end the last visible row may be before the scroll listener sets
     * loadRequested.
     */
    private final int visibleThreshold=5;
    private int lastVisibleItem, totalItemCount;
    private boolean loadRequested;

     private ActionCallback loadMoreListener;
    public NoticeAdapter(final Context context, ArrayList notices, RecyclerView rv) {
        this.context = context;
        this.notices = notices;
        this.store=new ServiceDatabaseHelper(context);
        // The scroll listener is attached only when the RecyclerView already has a
        // LinearLayoutManager; with any other layout manager, or none, nothing watches the scroll.
        if(rv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                 public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                     totalItemCount = layoutManager.getItemCount();
                     // With 20 items and row 15 the last visible, 20 <= 15 + 5 holds and the flag
                     // is set; with row 14 visible it does not.
                     lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                     // Flags a load request once the end of the list comes near.
                     if (!loadRequested && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                         ActionCallback listener=loadMoreListener;
                         loadRequested = true;
                    }
                }
            });
        }
    }
    @Override
	public int getItemCount() {
        // A null list counts as zero rows.
        return (notices != null) ? notices.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a notice and 0 for a null entry; onCreateViewHolder builds a progress row
        // for any type other than 1.
        return notices.get(position) != null ? itemViewType : progressViewType;
    }

    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The branch is chosen by holder class rather than position; the two agree because both
        // come from the same view type.
        if (holder instanceof NoticeViewHolder) {
            String time;
            String subject;
            String message;
            String status;
            NoticeItem notice = (NoticeItem) notices.get(position);
            time = notice.getTime();
            subject = notice.getSubject();
            message = notice.getMessage();
            status = notice.getStatus();
            NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;
            noticeViewHolder.timeView.setText(time);
            noticeViewHolder.subjectView.setText(subject);
            noticeViewHolder.messageView.setText(message);
            // Status "0" (new) is shown as Unread and anything else as Read; a null status would
            // throw here.
            if (!status.equals("0")) {
                noticeViewHolder.statusView.setText("Read");
            } else {
                 noticeViewHolder.statusView.setText("Unread");
            }
            // The holder keeps the bound notice so its click listeners act on the item it
            // currently shows, including after the holder is recycled for another position.
            noticeViewHolder.notice = notice;
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }
    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemViewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_all_notice, parent, false);
            return new NoticeViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(v);
        }
    }
	public class NoticeViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView subjectView;
        public TextView messageView;
        public TextView statusView;
        public LinearLayout detailLayout, statusLayout;
        public NoticeItem notice;

        public NoticeViewHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            subjectView = (TextView) view.findViewById(R.id.tv_subject);
            messageView = (TextView) view.findViewById(R.id.tv_message);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            detailLayout = (LinearLayout) view.findViewById(R.id.layout1);
            statusLayout = (LinearLayout) view.findViewById(R.id.layout2);

            // Listeners are set once when the holder is created and read notice at click time, so
            // binding never has to reattach them.
            detailLayout.setOnClickListener(new NoticeDetailListener(this, NoticeAdapter.this));

			// Toggles the stored status using its current value, then starts a new notice_Activity
			// with the session token and finishes this one so the new screen replaces it.
			statusLayout.setOnClickListener(clickedView -> {
			    String id = notice.getId();
				String status = notice.getStatus();
				adapter().store.toggleNoticeStatus(id, status);
				Intent i = new Intent(adapter().context, notice_Activity.class);
				i.putExtra("KEY_userKey", AppConfig.getToken());
			 	adapter().context.startActivity(i);
				((Activity) adapter().context).finish();
			});
        }

		private NoticeAdapter adapter() {
			return NoticeAdapter.this;
		}

		class NoticeDetailListener implements View.OnClickListener {
			final NoticeViewHolder holder;
			final NoticeAdapter adapter;

			NoticeDetailListener(NoticeViewHolder holder, NoticeAdapter adapter) {
				this.holder = holder;
				this.adapter = adapter;
			}

			@Override
			public void onClick(View v) {
				Button btnCancel;
                // Values are copied when the dialog opens, so the close button acts on the status
                // the notice had at that moment.
                final String time=holder.notice.getTime();
                final String subject=holder.notice.getSubject();
                final String message=holder.notice.getMessage();
				final String id = holder.notice.getId();
				final String status = holder.notice.getStatus();
				 final Dialog dialog = new Dialog(holder.adapter().context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_notice_details);
                // requireNonNull throws at once if the dialog has no window. The size is set to
                // match parent here and then changed to full width and wrap-content height on the
                // shown window.
                Objects.requireNonNull(dialog.getWindow()).setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                dialog.setCancelable(false);
				dialog.show();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				Window window = dialog.getWindow();
				params.copyFrom(window.getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                TextView tv_time = (TextView) dialog.findViewById(R.id.tv_time);
				TextView tv_subject = (TextView) dialog.findViewById(R.id.tv_subject);
				TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
                btnCancel = (Button) dialog.findViewById(R.id.btn_close);
                tv_time.setText("Time: "+time);
                tv_subject.setText("Sender: "+subject);
                tv_message.setText("Message: "+message);
                btnCancel.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    // Only a notice whose status was "0" when opened is toggled and the screen
                    // restarted; any other notice just closes the dialog.
                    if (status.equals("0")) {
                        holder.adapter().store.toggleNoticeStatus(id, status);
                        Intent i = new Intent(holder.adapter().context, notice_Activity.class);
                        i.putExtra("KEY_userKey", AppConfig.getToken());
                        holder.adapter().context.startActivity(i);
						((Activity) holder.adapter().context).finish();
						}
				});
			}
		}
	}
    /**
     * Holds the spinner for a loading row; binding only sets it to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
       	}
	}
}
