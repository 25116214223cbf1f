/*
 * Binds DriveOfferItem rows showing an amount, a cost with a currency label, offer text and, when
 * present, an extra discount with its date range. The currency is read once from AppConfig in the
 * constructor and reused for every row. Each bind first resets the optional discount and date
 * views. It then fills them only when the item's fields pass length checks and checks against the
 * literal text "null".
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class DriveOfferAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList items;
    private String currency = "";
    
    public DriveOfferAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        // The currency label is appended after amounts.
        currency = AppConfig.getCurrency();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DriveOfferViewHolder vh = (DriveOfferViewHolder) holder;
        bindDriveOffer(vh, position);
    }

    public void bindDriveOffer(DriveOfferViewHolder vh, int i) {
        // Entries must be DriveOfferItem; the string getters' results are used without null
        // checks, so a null offer or discount throws at length().
        DriveOfferItem item = (DriveOfferItem) this.items.get(i);

        String _amount = item.getAmount();
        String _offer = item.getOffer();
        String _cost = item.getCost();
        String _discount = item.getDiscount();
        String _fromDate = item.getFromDate();
        String _toDate = item.getToDate();

        // Cleared first, so a recycled holder keeps no earlier row's discount or dates.
        vh.discountText.setText("");
        vh.dateLayout.setVisibility(View.GONE);

        // An offer of one character or none counts as no offer; the amount and cost lines are
        // written the same way in both branches.
        if (_offer.length() > 1 ){
            // Max lines is set in each branch because a recycled holder may still have the other
            // branch's value.
            vh.offerText.setMaxLines(3);
            vh.offerText.setText(_offer);

            vh.amountText.setText(_amount);
            vh.costText.setText("@ " + _cost + " " + currency);

            // Example: a discount of "5" has length 1 and adds no discount line, while "15" does.
            if (_discount.length() > 1 ){
                vh.discountText.setText("Spacial Offer Extra Discount " + _discount + currency);
                // Dates appear only when both are longer than one character and neither is the
                // literal text "null"; otherwise the layout stays hidden from the reset above.
                if (!"null".equals(_fromDate) && _fromDate.length() > 1 && !"null".equals(_toDate) && _toDate.length() > 1 ){
                    vh.dateLayout.setVisibility(View.VISIBLE);
                    vh.offerDateText.setText("from " + _fromDate + " to " + _toDate);
                }

            }

        }else{
            vh.offerText.setMaxLines(1);
            vh.offerText.setText("No Offer");
            vh.amountText.setText(_amount);
            vh.costText.setText("@ " + _cost + " " + currency);
        }


    }

    @Override
    public DriveOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_amount_drive, parent, false);
        return new DriveOfferViewHolder(itemView);
    }


    /**
     * A non-static inner class, so each holder keeps a reference to the adapter that created it.
     */
    public class DriveOfferViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout dateLayout;
        public TextView offerText;
        public TextView amountText;
        public TextView costText;
        public TextView discountText;
        public TextView offerDateText;

        public DriveOfferViewHolder(View v) {
            super(v);
            // dateLayout is the LinearLayout whose visibility bindDriveOffer toggles; the text
            // views are filled directly.
            dateLayout = v.findViewById(R.id.tv_offer_date);
            offerText = v.findViewById(R.id.tv_offer);
            amountText = v.findViewById(R.id.tv_amount);
            costText = v.findViewById(R.id.tv_cost);
            discountText = v.findViewById(R.id.tv_discount);
            offerDateText = v.findViewById(R.id.tv_offerdate);

        }
    }
}
