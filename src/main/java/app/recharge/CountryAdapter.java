/*
 * Shows countries in a RecyclerView, each with its name and a logo. The logo comes from a PNG in
 * an app-named folder under the public Downloads directory when a file matching the name exists.
 * Otherwise up to three letters of the name are drawn into a bitmap by AppConfig.createTextBitmap.
 * The folder path is fixed in the constructor, and each bind checks the file system again.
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

public class CountryAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList items;
    private final String folderPath;

    public CountryAdapter(Context context, ArrayList items) {
        this.context          = context;
        this.items            = items;
        String folderName = AppConfig.getAppName();
        // Computed once, so a later change to AppConfig's app name does not affect this adapter.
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
        bindCountry((CountryViewHolder) viewHolder, position);
    }

    public void bindCountry(CountryViewHolder holder, int position) {

        // Elements must be CardCountryItem, and the id must parse as an int, or Integer.parseInt
        // throws NumberFormatException during binding.
        CardCountryItem data        = (CardCountryItem) items.get(position);
        String id                    = data.getId();
        String name                  = data.getName();

        holder.logoView             .setId(Integer.parseInt(id));
        holder.nameView             .setText(name);
        holder.nameView             .setTextColor(ContextCompat.getColor(context, R.color.operator_default_color));

        String shortName = "";

        // Builds the file name from the country name: lowercased, with spaces, hyphens and
        // underscores removed, e.g. "Blue Sky-1" becomes "bluesky1".
        String fileName = name.toLowerCase().replaceAll(" ", "");
        fileName = fileName.replaceAll("-", "");
        fileName = fileName.replaceAll("_", "");

        Bitmap bitmap;
        String filePath = folderPath+"/"+ fileName;

        // Adds the extension only when it is missing, so "bluesky1" looks for "bluesky1.png",
        // while a name that already contains ".png" is used as it is.
        if (!fileName.contains(".png")){
            filePath = folderPath+"/"+ fileName +".png";
        }

        File imgFile = new File(filePath);

        if (imgFile.exists()) {
            holder.logoView.setBackgroundResource(R.drawable.button_background_operator);
            // Decodes the file on the UI thread at every bind; no bitmap is cached between rows.
            bitmap = BitmapFactory.decodeFile(filePath);
            holder.logoView.setImageBitmap(bitmap);
            holder.logoView.setPadding(8, 8, 8, 8);

        } else {
            // Fallback label: upper-cased, spaces removed, at most three characters, e.g. "Blue
            // Sky" gives "BLU"; Math.min keeps short names such as "AB" from going out of range.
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
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_card_country, parent, false);
        return new CountryViewHolder(itemView);
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView nameView;

        public CountryViewHolder(View itemView) {
            super(itemView);

            logoView   = itemView.findViewById(R.id.operator_image);
            nameView   = itemView.findViewById(R.id.operator_name);
        }
    }
}
