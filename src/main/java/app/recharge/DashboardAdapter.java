/*
 * Binds a list of ServiceItem rows into RecyclerView items, each showing a title and an icon. The
 * icon is a file named by the item's image field, read from a folder under the public Downloads
 * directory; that folder is resolved once in the constructor. When the file is absent, a generated
 * bitmap of the title's first letters is shown instead. onCreateViewHolder inflates each row, and
 * onBindViewHolder hands it to bindDashboard.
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

public class DashboardAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList items;
    private final String imageDir;
    
    public DashboardAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        String appFolder = AppConfig.getAppName();
        // Built once per adapter, so every bind looks in the same folder: Downloads plus the app
        // name from AppConfig.
        imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appFolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns DashboardViewHolder.
        DashboardViewHolder vh = (DashboardViewHolder) holder;
        bindDashboard(vh, position);
    }

    public void bindDashboard(DashboardViewHolder vh, int i) {
        // items is a raw list; every entry must be a ServiceItem or this cast throws.
        ServiceItem item = (ServiceItem) this.items.get(i);

        String title = item.getTitle();
        String image = item.getImage();
        int id = item.getId();

        // The item id is stored as the ImageView's view id, so it can be read back from the view
        // later.
        vh.image.setId(id);
        vh.title.setText(title);

        String filePath = imageDir + "/" + image;
        File imgFile  = new File(filePath);

        // Both branches set text color, background, bitmap and padding, so a recycled holder
        // carries nothing over from an earlier row.
        if(imgFile.exists()){
            vh.title.setTextColor(ContextCompat.getColor(context, R.color.service_default_color));
            vh.image.setBackgroundResource(R.drawable.button_background_service);
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            vh.image.setImageBitmap(myBitmap);
            vh.image.setPadding(8,8,8,8);

        }else{
            // No downloaded icon: draw up to the first three letters of the title instead
            String compactTitle = title.toUpperCase().replaceAll(" ","");
            // Example: title "Mobile Top Up" becomes "MOBILETOPUP" and then "MOB"; a two-letter
            // title keeps both letters, and an empty title gives an empty string because Math.min
            // yields 0.
            String shortName = compactTitle.substring(0, Math.min(3, compactTitle.length()));
            vh.title.setTextColor(ContextCompat.getColor(context, R.color.service_default_color));
            vh.image.setBackgroundResource(R.drawable.button_background_default);

            vh.image.setImageBitmap(AppConfig.createTextBitmap(shortName, 14));
            vh.image.setPadding(8,8,8,8);
        }


    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_dashboard, parent, false);
        return new DashboardViewHolder(itemView);
    }


    public static class DashboardViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;

        
        public DashboardViewHolder(View v) {

            super(v);

            image = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);
        }
    }


}
