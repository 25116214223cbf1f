/*
 * Renders a report menu list in which each entry is a ValueWrapperAlt whose text picks a label
 * color, an icon and an icon background. getView reuses recycled rows and finds the label and icon
 * views. It then tests the text against a series of report phrases with contains, in a fixed
 * order; the first match styles the row and returns it.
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

public class ReportMenuAdapter extends ArrayAdapter {
    /**
     * Row layout inflated for each new row; it must contain views with the ids text1 and image1.
     */
    private final int layoutRes;
    private final Context context;
    /**
     * Replaced in the constructor by the list that is also handed to ArrayAdapter; getView reads
     * its entries from this field.
     */
    private ArrayList items = new ArrayList();
    TextView label;
    ImageView icon;

    public ReportMenuAdapter(Context context, int layoutRes, ArrayList items) {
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
            // The context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            LayoutInflater inflater = (LayoutInflater)((Activity)this.context).getLayoutInflater();
            row = inflater.inflate(this.layoutRes, parent, false);
        }
        this.label = row.findViewById(R.id.text1);
        this.icon = row.findViewById(R.id.image1);

        // Each entry must be a ValueWrapperAlt.
        String item = ((ValueWrapperAlt)this.items.get(position)).getValue();

        // Tests use contains, so an entry only needs to include the phrase, and order settles
        // overlaps. For example, "Last Month Bank Report" matches the Last Month branch first and
        // never reaches Bank Report.
        if(item.contains("Daily Report")){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.report_daily_color));
            this.icon.setImageResource(R.drawable.reports);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_daily_color));
            return row;
        }
        if(item.contains("This Month")){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.report_thisMonth_color));
            this.icon.setImageResource(R.drawable.reports);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_thisMonth_color));
            return row;
        }
        if(item.contains("Last Month")){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.report_lastMonth_color));
            this.icon.setImageResource(R.drawable.reports);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_lastMonth_color));
            return row;
        }
        // "3 Month" and "6 Month" are distinct substrings, so neither branch catches the other's
        // entries.
        if(item.contains("3 Month")){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.report_3Month_color));
            this.icon.setImageResource(R.drawable.reports);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_3Month_color));
            return row;
        }
        if(item.contains("6 Month")){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.report_6Month_color));
            this.icon.setImageResource(R.drawable.reports);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_6Month_color));
            return row;
        }
        if(item.contains("Bank Report")){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.report_bank_color));
            this.icon.setImageResource(R.drawable.reports);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_bank_color));
            return row;
        }
        // Reseller Report is the only branch with its own icon drawable; every other branch uses
        // the reports drawable.
        if(item.contains("Reseller Report")){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.report_reseller_color));
            this.icon.setImageResource(R.drawable.report_reseller);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_reseller_color));
            return row;
        }
        // Profit Loss reuses the daily report color for both label and icon background.
        if(item.contains("Profit Loss")){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.report_daily_color));
            this.icon.setImageResource(R.drawable.reports);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_daily_color));
            return row;
        }
        if(item.contains("Total Report")){
            this.label.setText(item);
            this.label.setTextColor(ContextCompat.getColor(context, R.color.report_total_color));
            this.icon.setImageResource(R.drawable.reports);
            this.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.report_total_color));
            return row;
        }

        // Text matching none of the phrases returns the row without setting its label, colors or
        // icon in this call.
        return row;
    }
}
