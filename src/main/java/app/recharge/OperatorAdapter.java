/*
 * Lists bill providers with a name and a logo in a RecyclerView. Each bind looks for a PNG named
 * after the provider in an app-named folder under public Downloads. If the file is present, it is
 * decoded and shown on the operator background; if not, up to three capital letters of the name
 * are drawn by AppConfig.createTextBitmap on the default background. onCreateViewHolder inflates
 * the operator row, and the holder finds the image and text views once.
 */
package app.recharge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class OperatorAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList items;
    private final String folderPath;

    public OperatorAdapter(Context context, ArrayList items) {
        this.context          = context;
        this.items            = items;
        String folderName = AppConfig.getAppName();
        // Fixed at construction from AppConfig.getAppName(); the folder is not created here, only
        // read from at bind time.
        folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" +  folderName + "";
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
        bindOperator((OperatorViewHolder) viewHolder, position);
    }

    public void bindOperator(OperatorViewHolder holder, int position) {

        // Each element must be a BillProviderItem with a numeric id; the id becomes the logo
        // view's id, and a non-numeric one makes parseInt throw.
        BillProviderItem data        = (BillProviderItem) items.get(position);
        String id                    = data.getId();
        String name                  = data.getName();

        holder.logoView             .setId(Integer.parseInt(id));
        holder.nameView             .setText(name);
        holder.nameView             .setTextColor(ContextCompat.getColor(context, R.color.operator_default_color));

        String shortName = "";

        // Normalises the name for the lookup, e.g. "Net_Pay Plus" becomes "netpayplus" and then
        // "netpayplus.png".
        String fileName = name.toLowerCase().replaceAll(" ", "");
        fileName = fileName.replaceAll("-", "");
        fileName = fileName.replaceAll("_", "");

        Bitmap bitmap;
        String filePath = folderPath+"/"+ fileName;

        // Skips the extension when the name already holds ".png", so the suffix is never doubled.
        if (!fileName.contains(".png")){
            filePath = folderPath+"/"+ fileName +".png";
        }

        File imgFile = new File(filePath);

        // The check runs on each bind, so a logo file added later appears the next time the row is
        // bound.
        if (imgFile.exists()) {
            holder.logoView.setBackgroundResource(R.drawable.button_background_operator);
            bitmap = BitmapFactory.decodeFile(filePath);
            holder.logoView.setImageBitmap(bitmap);
            holder.logoView.setPadding(8, 8, 8, 8);

        } else {
            // For "Net Pay" the label is "NET"; an empty name gives an empty label without an
            // index error.
            shortName = name.toUpperCase();
            shortName = shortName.replaceAll(" ", "");
            shortName = shortName.substring(0, Math.min(3, shortName.length()));

            holder.logoView.setBackgroundResource(R.drawable.button_background_default);
            Bitmap letter = AppConfig.createTextBitmap(shortName, 14 );
            holder.logoView.setImageBitmap(letter);
            holder.logoView.setPadding(8, 8, 8, 8);

        }
    }

    @Override
    public OperatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_card_operator, parent, false);
        return new OperatorViewHolder(itemView);
    }

    public static class OperatorViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView nameView;

        public OperatorViewHolder(View itemView) {
            super(itemView);

            logoView   = itemView.findViewById(R.id.operator_image);
            nameView   = itemView.findViewById(R.id.operator_name);
        }
    }
}
