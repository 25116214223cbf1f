/*
 * Supplies a list view with rows built from a list of ChatMessage objects. Each row is inflated
 * once, and its four child views are cached in a holder stored in the view's tag, so a recycled
 * row skips the lookups. getView fetches the message and calls applyBubbleLayout, which picks the
 * bubble background and left or right alignment from the message's side and sender. Then it fills
 * the message line and an info line made of the sender and time. addMessage appends to the same
 * list the adapter reads, but it does not call notifyDataSetChanged.
 */
package app.recharge;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import fendaRia.v725.tisyaplus.R;

/**
 * Adapter for the message list.
 * It displays: message, sender and time, and places each message left or right by its side.
 */
public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * Raw list shared by reference with the caller. getItem casts each element to ChatMessage, so
	 * an element of any other type throws ClassCastException when its row is drawn.
	 */
	private final List messages;
	private final Activity activity;

	public ChatMessageAdapter(Activity activity, List messages) {
		this.activity = activity;
		this.messages = messages;
	}


	/**
	 * Changes only the backing list. Rows on screen update after notifyDataSetChanged or the next
	 * layout pass.
	 */
	public void addMessage(ChatMessage message) {
		this.messages.add(message);
	}

	/**
	 * Returns null only when the list itself is null. An index outside 0..size-1 throws from
	 * List.get.
	 */
	public ChatMessage getItem(int i) {
		if (messages != null) {
			return (ChatMessage) messages.get(i);

		}
		return null;
	}

	/**
	 * Reports zero rows for a null list, so getView is never asked to draw a row from it.
	 */
	public int getCount() {
		if (messages != null) {
			return messages.size();

		}
		return 0;
	}

	/**
	 * The id is the position, so ids move when messages are inserted above a row.
	 */
	public long getItemId(int i) {
		return i;
	}

	/******** Evaluate which of the kind of message to show in the list *****/
	public View getView(int i, View view, ViewGroup viewGroup) {

		// A null message here, which only a null list gives, would throw at getSender below.
		ChatMessage chatMessage = getItem(i);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MessageViewHolder viewHolder;

		// A new row view is inflated and gets a holder. A recycled row already carries its holder
		// in the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_chat_message, null);
			viewHolder = createViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) view.getTag();
		}

		// The sender name chooses the bubble style and begins the info line, for example
		// "Super Admin 10:30".
		String sender = chatMessage.getSender();
		// Layout is reapplied on every bind because a recycled row may still carry the alignment
		// and background of a message from the other side.
		applyBubbleLayout(viewHolder, chatMessage.getSide(), sender);
		viewHolder.messageText.setText(chatMessage.getMessage());
		viewHolder.infoText.setText(sender + " " + chatMessage.getTime());

		return view;
	}

	/******** Styling view *****/
	private void applyBubbleLayout(MessageViewHolder viewHolder, String side, String sender) {
		// The side test uses contains, so any side string holding "right" goes right. Every other
		// value, including "left", goes to the left branch. A null side or sender throws.
		if (side.contains("right")) {
			// Only right-side messages tell admin senders apart; left-side messages always use the
			// complain background.
			if (sender.contains("Super Admin")) {
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.reply_admin);
			} else {
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.reply);
			}

			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewHolder.bubbleLayout.getLayoutParams();
			p.gravity = Gravity.RIGHT;
			viewHolder.bubbleLayout.setLayoutParams(p);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
			// Passing 0 clears the opposite rule left over from an earlier bind. Without it, a
			// recycled row could hold both parent-left and parent-right alignment.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			viewHolder.contentLayout.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.messageText.getLayoutParams();
			lp.gravity = Gravity.RIGHT;
			viewHolder.messageText.setLayoutParams(lp);

			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) viewHolder.infoText.getLayoutParams();
			llp.gravity = Gravity.RIGHT;
			viewHolder.infoText.setLayoutParams(llp);
		} else {
			viewHolder.bubbleLayout.setBackgroundResource(R.drawable.complain);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewHolder.bubbleLayout.getLayoutParams();
			p.gravity = Gravity.LEFT;
			viewHolder.bubbleLayout.setLayoutParams(p);

			RelativeLayout.LayoutParams layoutParams =
					(RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			viewHolder.contentLayout.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.messageText.getLayoutParams();
			lp.gravity = Gravity.LEFT;
			viewHolder.messageText.setLayoutParams(lp);

			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) viewHolder.infoText.getLayoutParams();
			llp.gravity = Gravity.LEFT;
			viewHolder.infoText.setLayoutParams(llp);
		}

	}

	/**
	 * The casts rely on the row layout: content and contentWithBackground must be LinearLayouts.
	 * The content view's parent must be a RelativeLayout, and the bubble's parent must be a
	 * LinearLayout, as applyBubbleLayout casts their layout params that way.
	 */
	private MessageViewHolder createViewHolder(View v) {
		MessageViewHolder holder = new MessageViewHolder();
		holder.messageText = (TextView) v.findViewById(R.id.txtMessage);
		holder.contentLayout = (LinearLayout) v.findViewById(R.id.content);
		holder.bubbleLayout = (LinearLayout) v.findViewById(R.id.contentWithBackground);
		holder.infoText = (TextView) v.findViewById(R.id.txtInfo);
		return holder;
	}

	private static class MessageViewHolder {
		public TextView messageText;
		public TextView infoText;
		public LinearLayout contentLayout;
		public LinearLayout bubbleLayout;
	}
}
