/*
 * Binds PackageItem rows showing an amount, an offer description and a cost followed by the
 * currency label read once from AppConfig. A row whose offer text is shorter than two characters
 * shows "No Offer" on a single line instead.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class PackageAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The empty initial list is replaced by the constructor argument, which may be null;
     * getItemCount treats null as empty.
     */
    private ArrayList items = new ArrayList();
    private String currency = "";
    
    public PackageAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        // The currency serves as the suffix in the cost text.
        currency = AppConfig.getCurrency();
    }

    @Override
    public int getItemCount() {
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only produces PackageOfferViewHolder.
        PackageOfferViewHolder vh = (PackageOfferViewHolder) holder;
        bindPackage(vh, position);

    }

    public void bindPackage(PackageOfferViewHolder vh, int i) {
        // Each entry must be a PackageItem.
        PackageItem item = (PackageItem) this.items.get(i);

        DecimalFormat df = new DecimalFormat("#.##");

        String _amount = item.getAmount();
        String _offer = item.getOffer();
        String _cost = item.getCost();


        // Example: an offer of "" or "-" has length 0 or 1 and falls to the else branch; amount
        // and cost are written identically either way.
        if (_offer.length() > 1 ){
            // Max lines is reset in both branches so a recycled holder does not keep another row's
            // limit.
            vh.offerText.setMaxLines(3);
            vh.offerText.setText(_offer);
            vh.amountText.setText(_amount);
            vh.costText.setText("@ " + _cost + " " + currency);
        }else{
            vh.offerText.setMaxLines(1);
            vh.offerText.setText("No Offer");
            vh.amountText.setText(_amount);
            vh.costText.setText("@ " + _cost + " " + currency);
        }


    }

    @Override
    public PackageOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_amount_package, parent, false);
        return new PackageOfferViewHolder(itemView);
    }


    /**
     * A non-static inner class, so each holder keeps a reference to the adapter that created it.
     */
    public class PackageOfferViewHolder extends RecyclerView.ViewHolder {

        public TextView offerText;
        public TextView amountText;
        public TextView costText;
        public TextView extraText1;
        public TextView extraText2;

        public PackageOfferViewHolder(View v) {
            super(v);
            offerText = v.findViewById(R.id.tv_offer);
            amountText = v.findViewById(R.id.tv_amount);
            costText = v.findViewById(R.id.tv_cost);
            extraText1 = v.findViewById(R.id.tv_1);
            extraText2 = v.findViewById(R.id.tv_2);

        }
    }
}
