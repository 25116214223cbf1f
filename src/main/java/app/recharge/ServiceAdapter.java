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

/**
 * Binds service tiles: each tile shows a downloaded icon named by the item's image field, or a
 * three-letter text badge.
 */
public class ServiceAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList items;
    private final String imageDir;
    
    public ServiceAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        String appFolder = AppConfig.getAppName();
        // Icons are looked up under the public Downloads folder, in the app's subfolder.
        imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appFolder;
    }

    @Override
    public int getItemCount() {
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceViewHolder vh = (ServiceViewHolder) holder;
        bindService(vh, position);
    }

    public void bindService(ServiceViewHolder vh, int i) {
        // Items must be ServiceItem; any other element type throws ClassCastException.
        ServiceItem item = (ServiceItem) this.items.get(i);

        String title = item.getTitle();
        String image = item.getImage();
        int id = item.getId();

        // The item's id becomes the view id, so callers can identify the tapped service from the
        // view.
        vh.image.setId(id);
        vh.title.setText(title);

        // The image name is used exactly as stored, with no normalisation and no extension added.
        String filePath = imageDir + "/" + image;
        File imgFile  = new File(filePath);

        if(imgFile.exists()){
            vh.title.setTextColor(ContextCompat.getColor(context, R.color.service_default_color));
            vh.image.setBackgroundResource(R.drawable.button_background_service);
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            vh.image.setImageBitmap(myBitmap);
            vh.image.setPadding(8,8,8,8);
        }else{
            // No downloaded icon: draw up to the first three letters of the title instead
            String compactTitle = title.toUpperCase().replaceAll(" ","");
            // Math.min keeps substring in range for titles shorter than three letters.
            String shortName = compactTitle.substring(0, Math.min(3, compactTitle.length()));
            vh.title.setTextColor(ContextCompat.getColor(context, R.color.service_default_color));
            vh.image.setBackgroundResource(R.drawable.button_background_default);

            vh.image.setImageBitmap(AppConfig.createTextBitmap(shortName, 14));
            vh.image.setPadding(8,8,8,8);
        }



    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_bar, parent, false);
        return new ServiceViewHolder(itemView);
    }


    public static class ServiceViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;

        
        public ServiceViewHolder(View v) {

            super(v);

            title = v.findViewById(R.id.title);
            image = v.findViewById(R.id.image);
        }
    }


}
