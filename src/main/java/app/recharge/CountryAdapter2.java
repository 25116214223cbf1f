/*
 * Lists countries, each row with a name and a square image. The image is a PNG named after the
 * country, taken from a brand folder under the public Downloads directory, or a generated
 * three-letter text bitmap when that file is missing. The folder is fixed in the constructor from
 * the "KEY_brand" preference, which falls back to "none". Each bind checks the file system and
 * decodes the bitmap on the calling thread.
 */
package app.recharge;

import android.content.Context;
import android.content.SharedPreferences;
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

public class CountryAdapter2 extends RecyclerView.Adapter<CountryAdapter2.CountryViewHolder>{
    private final Context context;
    /**
     * For brand "acme" this is the Downloads directory path followed by "/acme".
     */
    private final  String brandImageDir;
    /**
     * Raw list of CountryItem elements; null is treated as empty.
     */
    private ArrayList items;
    private ArrayList<CountryItem> list = new ArrayList<>();


    public CountryAdapter2(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        SharedPreferences sp = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String brand = sp.getString("KEY_brand", "none");
        brandImageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/" + brand;
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder viewHolder, final int i) {
        bindCountry(viewHolder, i);
    }

    public void bindCountry(CountryViewHolder holder, final int i) {
        CountryItem item = (CountryItem) items.get(i);

        String id = item.getId();
        String name = item.getName();


        // The country id becomes the image view's view id, so every id must be a decimal integer
        // string or parseInt throws NumberFormatException; each bind overwrites the id on the
        // recycled view.
        holder.flagImage.setId(Integer.parseInt(id));
        holder.countryName.setText(name);
        // Reset on every bind because holders are recycled.
        holder.countryName.setTextColor(ContextCompat.getColor(context, R.color.country_default_color));


        // a downloaded flag image is used when present, otherwise a text badge
        String fileName = name.toLowerCase().replaceAll(" ", "");
        // "United States" looks for "unitedstates.png"; only spaces are removed, so hyphens and
        // other characters stay in the file name.
        String path = brandImageDir+"/" + fileName+".png";
        boolean exists = new File(path).exists();
        if (exists) {
            holder.flagImage.setBackgroundResource(R.drawable.button_background_country);
            holder.flagImage.setImageBitmap(BitmapFactory.decodeFile(path));
            // Both branches set the same padding, so a recycled view looks the same whichever
            // branch ran before.
            holder.flagImage.setPadding(8, 8, 8, 8);
        } else {
            // The badge text is the first three letters, uppercased with spaces removed; names
            // shorter than three letters after that are shown whole.
            String short_name = item.getName().toUpperCase().replaceAll(" ", "");
            short_name = short_name.substring(0, Math.min(3, short_name.length()));
            holder.flagImage.setBackgroundResource(R.drawable.button_background_default);
            // "Sri Lanka" becomes "SRILANKA" and then the badge "SRI", drawn at size 14 on the
            // default background.
            holder.flagImage.setImageBitmap(AppConfig.createTextBitmap(short_name, 14.0F));
            holder.flagImage.setPadding(8, 8, 8, 8);
        }

    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches rows itself.
        ViewGroup layoutView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_country, viewGroup, false);
        return new CountryViewHolder(layoutView);
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        public ImageView flagImage;
        public TextView countryName;


        public CountryViewHolder(View itemView) {
            super(itemView);
            flagImage =  (ImageView) itemView.findViewById(R.id.country_image);
            countryName = (TextView) itemView.findViewById(R.id.country_name);


        }
    }



}
