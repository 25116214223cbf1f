/*
 * Shows special recharge offers as rows with offer text, amount, and cost with a currency suffix.
 * The currency is read once from shared preferences when the adapter is built. Each bind then
 * shows either the offer text in up to three lines or a one-line "No Offer".
 */
package app.recharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class SpecialAmountAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList items = new ArrayList();
    /**
     * Read from the "MyPref" preferences under "KEY_currency"; the empty default leaves only a
     * trailing space after the cost. Changes made after construction are not seen.
     */
    private String currency = "";
    public SpecialAmountAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        SharedPreferences settings = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        currency = settings.getString("KEY_currency","");
    }
    @Override
    public SpecialAmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_amount_special, parent, false);
        return new SpecialAmountViewHolder(v);
    }
    public class SpecialAmountViewHolder extends RecyclerView.ViewHolder {
        public TextView offer,amount,cost,detailOne,detailTwo;
        public SpecialAmountViewHolder(View v) {
            super(v);
            offer = v.findViewById(R.id.tv_offer);
            amount = v.findViewById(R.id.tv_amount);
            cost = v.findViewById(R.id.tv_cost);
            detailOne = v.findViewById(R.id.tv_1);
            detailTwo = v.findViewById(R.id.tv_2);
        }
    }
    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SpecialAmountViewHolder) holder, position);
    }

    public void bindItem(SpecialAmountViewHolder holder, int position) {
        SpecialAmountItem item = (SpecialAmountItem) items.get(position);
        String amt = item.getAmount();
        String offer = item.getOffer();
        String cost = item.getCost();
        // The offer must not be null; a text of one character or less counts as no offer, so "5"
        // shows "No Offer".
        if(offer.length() > 1){
            holder.offer.setMaxLines(3);
            holder.offer.setText(offer);
            holder.amount.setText(amt);
            // Example: cost "95" and currency "USD" give "@ 95 USD".
            holder.cost.setText("@ "+cost+" "+currency);
        }else{
            // Max lines are set in both branches so that a recycled row never keeps the other
            // branch's limit.
            holder.offer.setMaxLines(1);
            holder.offer.setText("No Offer");
            holder.amount.setText(amt);
            holder.cost.setText("@ "+cost+" "+currency);
        }
    }
}
