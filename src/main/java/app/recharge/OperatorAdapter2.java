/*
 * Binds CardOperatorItem2 rows into an operator grid, each with a name and a logo. The logo file
 * name is derived from the operator name: it is normalized, given a .png extension and looked up
 * in a folder under the public Downloads directory fixed in the constructor. If that file is
 * missing, a bitmap of the name's first letters is drawn instead.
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

public class OperatorAdapter2 extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList items;
    private final String imageDir;
    
    public OperatorAdapter2(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        String folderName = AppConfig.getAppName();
        // Computed once, so every bind searches the same Downloads subfolder named after
        // AppConfig's app name.
        imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + folderName;
    }

    @Override
    public int getItemCount() {
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates OperatorViewHolder.
        bindOperator((OperatorViewHolder) holder, position);
    }

    public void bindOperator(OperatorViewHolder vh, int i) {
        // Entries must be CardOperatorItem2; the id arrives as a string.
        CardOperatorItem2 item = (CardOperatorItem2) this.items.get(i);

        String id = item.getId();
        String name = item.getName();


        // The string id must parse as an int; otherwise NumberFormatException is thrown during
        // binding.
        vh.image.setId(Integer.parseInt(id));
        vh.name.setText(name);
        // Name color is set outside the branch because it is the same whether or not a logo file
        // exists.
        vh.name.setTextColor(ContextCompat.getColor(context, R.color.operator_default_color));

        // Example: "My Net-Co_2" becomes "mynetco2", lowercased with spaces, hyphens and
        // underscores stripped.
        String fileName = name.toLowerCase().replaceAll(" ","").replaceAll("-","").replaceAll("_","");
        String filePath = imageDir + "/" + fileName;
        // Names already containing ".png" are used as the file name directly; all others get
        // ".png" appended, so the example looks for mynetco2.png.
        if(!fileName.contains(".png")){ filePath = imageDir + "/" +fileName + ".png";}
        File imgFile  = new File(filePath);

        if(imgFile.exists()){

            vh.image.setBackgroundResource(R.drawable.button_background_operator);
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            vh.image.setImageBitmap(myBitmap);
            vh.image.setPadding(8,8,8,8);
            
        }else{

            // No downloaded logo: draw up to the first three letters of the name instead
            String compactName = name.toUpperCase().replaceAll(" ","");
            // Example: "My Net" becomes "MYNET" and then "MYN"; names shorter than three letters
            // are kept whole.
            String shortName = compactName.substring(0, Math.min(3, compactName.length()));
            vh.image.setBackgroundResource(R.drawable.button_background_default);
            vh.image.setImageBitmap(AppConfig.createTextBitmap(shortName, 14));
            vh.image.setPadding(8,8,8,8);
            
        }

    }

    @Override
    public OperatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_card_operator, parent, false);
        return new OperatorViewHolder(itemView);
    }


    public static class OperatorViewHolder extends RecyclerView.ViewHolder {
        
        public ImageView image;
        public TextView name;
        
        public OperatorViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.operator_image);
            name = v.findViewById(R.id.operator_name);

        }
    }
}
