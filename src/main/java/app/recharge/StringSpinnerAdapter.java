/*
 * Feeds a Spinner from a string array. getView builds the closed selection from one layout and
 * getDropDownView builds each list entry from another, both showing the string at that index. Each
 * call inflates a new view rather than reusing the one passed in, and an item's id is simply its
 * position.
 */
package app.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import fendaRia.v725.tisyaplus.R;

public class StringSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    Context context;
    String[] items;

    public StringSpinnerAdapter(Context context, String[] items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The array must be non-null; its length is the entry count.
        return items.length;
    }

    @Override
    public View getDropDownView(int index, View view, ViewGroup parent) {
        // The passed-in view is replaced, so every dropdown entry is freshly inflated.
        view = View.inflate(context, R.layout.spinner_item_dropdown, null);
        ((TextView) view.findViewById(R.id.tv_dropdown)).setText(items[index]);
        return view;
    }

    @Override
    public Object getItem(int index) {
        return items[index];
    }

    @Override
    public long getItemId(int index) {
        // Positions double as ids, so ids are not stable if the array is reordered.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // The TextView found in this layout, not the inflated root, is what getView returns.
        View v = View.inflate(context, R.layout.spinner_item_main, null);
        TextView tv = (TextView) v.findViewById(R.id.main);
        tv.setText(items[index]);
        return tv;
    }

}
