/*
 * Shows a list of amounts in a RecyclerView, one text row per entry. onCreateViewHolder inflates
 * the amount row layout, and the holder finds its text view once; bindAmount then writes the
 * entry's text value into that view for each position.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class AmountAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so changes made by the caller show up once the adapter is notified; every
     * element must be an AmountItem, or binding throws ClassCastException.
     */
    private final ArrayList items;

    public AmountAdapter(Context context, ArrayList items) {
        this.items            = items;
    }

    @Override
    public int getItemCount() {
        if(items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindAmount((AmountViewHolder) viewHolder, position);
    }

    public void bindAmount(AmountViewHolder holder, int position) {

        String data        = ((AmountItem) items.get(position)).getValue();
        holder.amountView.setText(data);
    }

    @Override
    public AmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_card_amount, parent, false);
        return new AmountViewHolder(itemView);
    }

    public static class AmountViewHolder extends RecyclerView.ViewHolder {
        public TextView amountView;

        public AmountViewHolder(View itemView) {
            super(itemView);

            amountView   = itemView.findViewById(R.id.amount);
        }
    }
}
