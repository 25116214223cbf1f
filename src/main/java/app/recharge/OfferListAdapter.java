/*
 * Binds a list of offers to RecyclerView rows, using one row layout for all of them.
 * onCreateViewHolder inflates that layout, and onBindViewHolder casts the holder and passes it to
 * bindOffer. bindOffer reads country, country code, offer text, amount and discount from the
 * OfferItem at that position. It then fills the text views and loads a flag image, chosen by
 * country code, through Picasso. Offer text of one character or less is shown as No Offer.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class OfferListAdapter extends RecyclerView.Adapter {
    private final Context context;

    /**
     * A raw list whose elements must be OfferItem; the constructor replaces it with the caller's
     * list.
     */
    private ArrayList offers = new ArrayList();

    /**
     * Caches the row's views once, so binding does not repeat findViewById.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder {
        public TextView countryText;
        public TextView offerText;
        public TextView amountText;
        public TextView discountText;
        public TextView firstExtraText;
        public TextView secondExtraText;
        public ImageView operatorImage;

        public OfferViewHolder(View itemView) {
            super(itemView);
            countryText = (TextView) itemView.findViewById(R.id.tv_country);
            offerText = (TextView) itemView.findViewById(R.id.tv_offer);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            discountText = (TextView) itemView.findViewById(R.id.tv_disc);
            operatorImage = (ImageView) itemView.findViewById(R.id.iv_offer_operator);
            firstExtraText = (TextView) itemView.findViewById(R.id.tv_1);
            secondExtraText = (TextView) itemView.findViewById(R.id.tv_2);

        }
    }

    public OfferListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.offers = items;
    }


    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the layout's root view to be a ViewGroup, or it throws
        // ClassCastException.
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_offers, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates OfferViewHolder.
        OfferViewHolder holder = (OfferViewHolder) viewHolder;
        bindOffer(holder, position);
    }

    public void bindOffer(OfferViewHolder holder, int pos) {
        OfferItem offer = (OfferItem) offers.get(pos);

        String offerString = offer.getOffer();
        String country = offer.getCountry();
        String country_code = offer.getCountryCode();
        String amount = offer.getAmount();
        String discount = offer.getDiscount();
        // Example: "" or "-" takes the else branch and shows No Offer, while "5GB" is shown as it
        // is. A null offer string or a null country code throws NullPointerException.
        if (offerString.length() > 1) {
            // The file name is the lowercased country code, so "BD" gives bd.png. Picasso loads
            // the image asynchronously into the view.
            Picasso.get().load("https://cdn.example/img/flags/" + country_code.toLowerCase() + ".png").into(holder.operatorImage);
            // Set on every bind, so recycled rows keep single-line text.
            holder.countryText.setMaxLines(1);
            holder.countryText.setText(country);
            holder.offerText.setMaxLines(1);
            holder.offerText.setText(offerString);
            holder.amountText.setText("Amout: " + amount);
            holder.discountText.setText("discount: " + discount + "%");
        } else {
            Picasso.get().load("https://cdn.example/img/flags/" + country_code.toLowerCase() + ".png").into(holder.operatorImage);
            holder.countryText.setMaxLines(1);
            holder.countryText.setText(country);
            holder.offerText.setMaxLines(1);
            holder.offerText.setText("No Offer");
            holder.amountText.setText("Amout: " + amount);
            holder.discountText.setText("discount: " + discount + "%");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return offers != null ? offers.size() : 0;
    }
}
