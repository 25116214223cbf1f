/*
 * Renders a list of transaction types, each a ValueWrapper whose text selects a label color, an
 * icon drawable and an icon background color. getView reuses recycled rows, looks up the label and
 * icon views, then walks a chain of fixed names. The first matching branch styles the row and
 * returns. Any name not listed falls through to the bank-report styling at the end.
 */
package app.recharge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class TransactionTypeAdapter extends ArrayAdapter {
    /**
     * Row layout used for new rows; it must provide text1 and image1 views.
     */
    private final int layoutRes;
    private final Context context;
    private ArrayList items = new ArrayList();
    TextView label;
    ImageView icon;

    public TransactionTypeAdapter(Context context, int layoutRes, ArrayList items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // label and icon are fields looked up again in every row, inflated or recycled.
        if (row == null) {
            // Only an Activity context works here; any other Context type makes this cast throw.
            LayoutInflater inflater = (LayoutInflater)((Activity)this.context).getLayoutInflater();
            row = inflater.inflate(this.layoutRes, parent, false);
        }
        this.label = row.findViewById(R.id.text1);
        this.icon = row.findViewById(R.id.image1);

        // Entries must be ValueWrapper objects.
        String item = ((ValueWrapper)this.items.get(position)).getValue();

        // Branches are tried in this order and each one returns, so at most one styling is applied
        // per row.
        if(item == "History"){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.history_color));
            this.icon.setImageResource(R.drawable.history_report);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.history_color));
            return row;
        }
        if(item == "SMS"){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.sms_color));
            this.icon.setImageResource(R.drawable.sms);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.sms_color));
            return row;
        }
        if(item == "Prepaid"){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.prepaidcard_color));
            this.icon.setImageResource(R.drawable.buycard);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.prepaidcard_color));
            return row;
        }
        if(item == "BillPay"){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.billpay_color));
            this.icon.setImageResource(R.drawable.billpay);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.billpay_color));
            return row;
        }
        // Ticket differs from the rest: its label uses the history color, while the icon
        // background uses the default text color.
        if(item == "Ticket"){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.history_color));
            this.icon.setImageResource(R.drawable.history_report);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.default_text_color));
            return row;
        }
        // Payment and Receive share the payreceive icon and differ only in color.
        if(item == "Payment"){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.payment_color));
            this.icon.setImageResource(R.drawable.payreceive);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.payment_color));
            return row;
        }
        if(item == "Receive"){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.received_color));
            this.icon.setImageResource(R.drawable.payreceive);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.received_color));
            return row;
        }
        // Balance Card gets the same styling as the fallback below, so removing this branch alone
        // would not change how it looks.
        if(item == "Balance Card"){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.report_bank_color));
            this.icon.setImageResource(R.drawable.history_report);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_bank_color));
            return row;
        }

        // Fallback for any other value: the text is still shown, with bank-report colors and the
        // history icon, so unlisted types remain visible.
        this.label.setText(item);
        this.label.setTextColor(ContextCompat.getColor(context, R.color.report_bank_color));
        this.icon.setImageResource(R.drawable.history_report);
        this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_bank_color));

        return row;
    }

}
