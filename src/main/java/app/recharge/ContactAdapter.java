/*
 * Shows a list of contact lines in a RecyclerView, one row per entry, with each entry read as an
 * ItemLabel. onCreateViewHolder inflates the row layout, and ContactViewHolder looks up its icon
 * container, icon and text views once. bindContact then fills those views from the entry's text.
 * Text that contains one of two keywords gets the matching icon and shows only what follows the
 * first colon; any other text is shown whole, with no icon.
 */
package app.recharge;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import fendaRia.v725.tisyaplus.R;

public class ContactAdapter extends RecyclerView.Adapter {
	/**
	 * Entries are cast to ItemLabel when bound, so any other element type throws
	 * ClassCastException at that point.
	 */
	private final List contacts;

	public ContactAdapter(List contacts) {
		this.contacts = contacts;
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindContact((ContactViewHolder) holder, position);
	}

	public void bindContact(ContactViewHolder holder, int i) {
		ItemLabel item = (ItemLabel) contacts.get(i);
		String text = item.getText();
		// A recycled holder may come from a row without a keyword: its icon and background return.
		holder.imageLayout.setVisibility(View.VISIBLE);
		holder.numberView.setBackground(null);
		
		// The checks run in order on the lowercased text, so text that holds both keywords takes
		// this first branch. The second check is a plain substring test, so it also matches longer
		// words that contain it. Splitting "label:12345" on ":" gives two parts and shows "12345";
		// text with two colons shows only the middle part, and text with no colon shows nothing.
		if (text.toLowerCase().contains("whatsapp")) {
			holder.imageView.setImageResource(R.drawable.whatsapp);
			String[] parts = text.split(":");
			if (parts.length > 1) {
				holder.numberView.setText(parts[1]);
			} else {
				holder.numberView.setText("");
			}
		} else if (text.toLowerCase().contains("imo")) {
			holder.imageView.setImageResource(R.drawable.imo);
			String[] parts = text.split(":");
			if (parts.length > 1) {
				holder.numberView.setText(parts[1]);
				LinearLayout.LayoutParams params =
					  (LinearLayout.LayoutParams) holder.numberView.getLayoutParams();
				// The left margin of 20 is in pixels, and it is set on this holder's own text view
				// layout params.
				params.setMargins(20, 0, 0, 0);
				holder.numberView.setLayoutParams(params);
			} else {
				holder.numberView.setText("");
			}
       }
       else{
			// Rows without a keyword hide the icon and restyle the text; the icon and background
			// are restored above for the next row bound to this holder.
			holder.imageLayout.setVisibility(View.GONE);  
            holder.numberView.setText(text);  
			holder.numberView.setBackgroundColor(Color.parseColor("#F5F5F5"));
			holder.numberView.setTextColor(Color.parseColor("#000000"));
			holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
       }
    }

	@Override
	public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_contact, parent, false);
		return new ContactViewHolder(v);
	}

	public static class ContactViewHolder extends RecyclerView.ViewHolder{
		public ImageView imageView;
		public LinearLayout imageLayout;
		public TextView numberView;
		public ContactViewHolder(View itemView) {
			super(itemView);
			imageLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);
			imageView = (ImageView) itemView.findViewById(R.id.image_contact);
			numberView = (TextView) itemView.findViewById(R.id.tv_contact_number);
		}
	}

}
