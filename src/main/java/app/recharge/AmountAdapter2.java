/*
 * Binds a list of StringHolder amounts into recharge amount rows of a RecyclerView, one TextView
 * per row. The value "0" is shown as a "Custom" choice in a 16sp font instead of as a number.
 */
package app.recharge;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class AmountAdapter2 extends RecyclerView.Adapter{
    private Context context;
    /**
     * Replaced by the constructor argument, which may be null; getItemCount treats null as an
     * empty list.
     */
    private ArrayList items = new ArrayList();
    public AmountAdapter2(Context context, ArrayList items) {
        this.context = context;
        this.items = items;

    }
    @Override
    public AmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView attaches the row itself.
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_amount_recharge, parent, false);
        return new AmountViewHolder(v);
    }
    public class AmountViewHolder extends RecyclerView.ViewHolder {
        public TextView amountText;
        public AmountViewHolder(View v) {
            super(v);
            amountText = v.findViewById(R.id.amount);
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
        bindItem((AmountViewHolder) holder, position);
    }

    /**
     * Each element must be a StringHolder with a non-null value, or the cast or the equals call
     * throws. Example: "0" shows "Custom" and "50" shows "50".
     */
    public void bindItem(AmountViewHolder holder, int position) {
        StringHolder stringHolder = (StringHolder) items.get(position);
        String text = stringHolder.getValue();
        if (text.equals("0")){
            holder.amountText.setText("Custom");
            holder.amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        }else {
            holder.amountText.setText(text);
        }
    }
}
