/*
 * Draws menu rows for a list, each a text label with an icon. getView reuses the recycled row when
 * one is given, otherwise it inflates the supplied layout. It then looks up the label and icon
 * views and, for six known labels, sets the text, a color and an icon.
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

/**
 * Raw ArrayAdapter over the same list it is given; its elements must be TextHolder.
 */
public class MenuAdapter extends ArrayAdapter {
    TextView labelView;
    ImageView iconView;
    private final int layoutResource;
    private final Context context;
    /**
     * Replaced in the constructor by the same list that is passed to the superclass, so both see
     * the same elements.
     */
    private ArrayList items                         = new ArrayList();

    public MenuAdapter(Context context, int layoutResource, ArrayList items) {
        super(context, layoutResource, items);
        this.layoutResource   = layoutResource;
        this.context          = context;
        this.items            = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // labelView and iconView are fields looked up again in every row, inflated or recycled.
        if (row == null) {
            // The context must be an Activity, or this cast throws ClassCastException; the layout
            // must contain text1 and image1.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResource, parent, false);
        }
        labelView = row.findViewById(R.id.text1);
        iconView = row.findViewById(R.id.image1);

        String label = ((TextHolder) items.get(position)).getText();

        // The six checks are separate ifs with no else, so a label that passes none of them leaves
        // the row's text, color and icon as they were when inflated or as a recycled row left
        // them.
        if (label  == "History"){
            labelView.setText(label);
            labelView.setTextColor(ContextCompat.getColor(context, R.color.history_color));
            iconView.setImageResource(R.drawable.history_desh);
        }

        if (label == "Resellers"){
            labelView.setText(label);
            labelView.setTextColor(ContextCompat.getColor(context, R.color.resellers_color));
            iconView.setImageResource(R.drawable.resellers);
        }

        if (label == "Find Distributor"){
            labelView.setText(label);
            labelView.setTextColor(ContextCompat.getColor(context, R.color.transfer_color));
            iconView.setImageResource(R.drawable.search);
        }

        if (label  == "Reload"){
            labelView.setText(label);
            labelView.setTextColor(ContextCompat.getColor(context, R.color.transfer_color));
            iconView.setImageResource(R.drawable.refresh);
        }

        // Balance Card and Add Balance share the same icon and differ only in color.
        if (label  == "Balance Card"){
            labelView.setText(label);
            labelView.setTextColor(ContextCompat.getColor(context, R.color.report_bank_color));
            iconView.setImageResource(R.drawable.doller);
        }

        if (label  == "Add Balance"){
            labelView.setText(label);
            labelView.setTextColor(ContextCompat.getColor(context, R.color.returned_color));
            iconView.setImageResource(R.drawable.doller);
        }

        return row;
    }
}
