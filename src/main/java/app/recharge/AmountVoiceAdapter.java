/*
 * Shows a list of amount or package entries, each row giving an amount, an offer text and a cost
 * followed by a currency suffix. The currency is read once from the "MyPref" preferences in the
 * constructor, so a later change to it only shows in adapters created afterwards.
 * onCreateViewHolder inflates a row whose holder looks up its text views once, and
 * onBindViewHolder passes each position to bindAmount, which casts the raw list element to
 * AmountVoiceItem and fills the row.
 */
package app.recharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class AmountVoiceAdapter extends  RecyclerView.Adapter<AmountVoiceAdapter.AmountViewHolder>{
   private final Context context;
    /**
     * Raw list: every element must be an AmountVoiceItem or binding throws ClassCastException; a
     * null list is shown as empty.
     */
    private ArrayList items;
    private ArrayList<AmountVoiceItem> list = new ArrayList<>();
    /**
     * Appended to every cost; stays empty when the preference has never been stored.
     */
    private String currency = "";

    public AmountVoiceAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;

        SharedPreferences sp = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        currency = sp.getString("KEY_currency", "");
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        if(items != null){
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(AmountViewHolder viewHolder, int i) {
        bindAmount(viewHolder, i);
    }



    public void bindAmount(AmountViewHolder holder, int i) {
        AmountVoiceItem item = (AmountVoiceItem) items.get(i);
        DecimalFormat df = new DecimalFormat("#.##");
        String amount = item.getAmount();
        String offer = item.getOffer();
        String cost = item.getCost();


        // An offer of zero or one character counts as no offer: "" or "-" shows "No Offer" on one
        // line, while "5GB" shows as written on up to three lines. Both branches set max lines
        // because holders are recycled and must undo the previous row's setting.
        if (offer.length() > 1) {
            holder.offerText.setMaxLines(3);
            holder.offerText.setText(offer);
            holder.amountText.setText(amount);
            // Gives text such as "@ 10 USD"; with no stored currency it ends in a space, "@ 10 ".
            holder.costText.setText("@ " + cost + " " + currency);
        } else {
            holder.offerText.setMaxLines(1);
            holder.offerText.setText("No Offer");
            holder.amountText.setText(amount);
            holder.costText.setText("@ " + cost + " " + currency);
        }

    }

    @Override
    public AmountViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches rows itself; the cast needs the
        // layout root to be a ViewGroup.
        ViewGroup layoutView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_amount_voice_package, viewGroup, false);
        return new AmountViewHolder(layoutView);
    }

    public class AmountViewHolder extends RecyclerView.ViewHolder {
        public TextView offerText;
        public TextView amountText;
        public TextView costText;
        public TextView label1;
        public TextView label2;

        public AmountViewHolder(View itemView) {
            super(itemView);
            offerText = (TextView) itemView.findViewById(R.id.tv_offer);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            costText = (TextView) itemView.findViewById(R.id.tv_cost);
            label1 = (TextView) itemView.findViewById(R.id.tv_1);
            label2 = (TextView) itemView.findViewById(R.id.tv_2);
        }
    }


}
