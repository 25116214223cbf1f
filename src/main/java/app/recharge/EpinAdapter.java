/*
 * Shows e-pin products as rows with a name and an icon. On bind it looks for a PNG named after the
 * product in a folder under the public Downloads directory. When no such file exists, it draws the
 * first letters of the name as a red text icon through AppConfig.createTextBitmap.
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

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class EpinAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList items = new ArrayList();
    /**
     * Built once in the constructor from AppConfig's app name, so setAppName must run before this
     * adapter is created for the path to point at the right folder.
     */
    private String imageDir;
    public EpinAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        String folder = AppConfig.getAppName();
        String downloadsDir = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        imageDir = downloadsDir + "/" + folder;
    }
    @Override
    public EpinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_epin, parent, false);
        return new EpinViewHolder(v);
    }
    public class EpinViewHolder extends RecyclerView.ViewHolder {
        public ImageView epinImage;
        public TextView epinName;
        public EpinViewHolder(View v) {
            super(v);
            epinImage = v.findViewById(R.id.epin_image);
            epinName = v.findViewById(R.id.epin_name);
        }
    }
    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EpinViewHolder) holder, position);
    }

    public void bindItem(EpinViewHolder holder, int position) {
        EPinItem item = (EPinItem) items.get(position);
        String id = item.getId();
        String name = item.getName();
        // The item id becomes the image view's id, so it must parse as an int or
        // NumberFormatException is thrown.
        holder.epinImage.setId(Integer.parseInt(id));
        holder.epinName.setText(name);
        //set image
        String imageName = name.toLowerCase().replaceAll(" ", "").replaceAll("-", "").replaceAll("_", "");
        String imageFile = imageDir +"/"+ imageName+".png";
        if (new File(imageFile).exists()){
            holder.epinImage.setBackgroundResource(R.color.colorPrimary);
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
            holder.epinImage.setImageBitmap(bitmap);
            holder.epinImage.setPadding(8, 8, 8, 8);
        }else {
            String iconSource = item.getName().toUpperCase().replaceAll(" ", "");
            // Math.min keeps short names valid: "play store" gives "PLA" and "ab" gives "AB".
            String iconText = iconSource.substring(0, Math.min(3, iconSource.length()));
            holder.epinImage.setBackgroundResource(R.drawable.button_background_default);
            // The size 14 is in pixels, since Paint.setTextSize takes pixels.
            holder.epinImage.setImageBitmap(AppConfig.createTextBitmap(iconText, 14));
            holder.epinImage.setPadding(8, 8, 8, 8);
        }
    }
}
