/*
 * Lists mobile operators, each row showing a name and a logo image. The logo is a PNG in a brand
 * folder under the public Downloads directory, named after the operator with spaces, hyphens and
 * underscores removed; when that file is missing, a text bitmap of the first three characters is
 * used instead. The folder is chosen once in the constructor from the "KEY_brand" preference, with
 * "none" when it is unset, and each bind checks and decodes the file on the calling thread.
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

public class OperatorAdapter3 extends RecyclerView.Adapter<OperatorAdapter3.OperatorViewHolder>{
    private final Context context;
    /**
     * For brand "acme" this is the Downloads directory path followed by "/acme".
     */
    private final   String brandImageDir;
    /**
     * Raw list: elements must be OperatorItem, and null is shown as no rows.
     */
    private ArrayList items;
    private ArrayList<OperatorItem> list = new ArrayList<>();


    public OperatorAdapter3(Context context, ArrayList items) {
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
    public void onBindViewHolder(OperatorViewHolder viewHolder, final int i) {
        bindOperator(viewHolder, i);
    }

    public void bindOperator(OperatorViewHolder holder, final int i) {

        OperatorItem item = (OperatorItem) items.get(i);

        String id = item.getId();
        String name = item.getName();


        // The operator id becomes the image view's view id, so every id must parse as an integer
        // or binding throws NumberFormatException.
        holder.operatorImage.setId(Integer.parseInt(id));
        holder.operatorName.setText(name);
        // Reset on every bind because holders are recycled.
        holder.operatorName.setTextColor(ContextCompat.getColor(context, R.color.operator_default_color));


        // a downloaded logo is used when present, otherwise a text badge
        String fileName = name.toLowerCase().replaceAll(" ", "").replaceAll("-", "").replaceAll("_", "");
        // "Digi-Cel_Plus" looks for "digicelplus.png" in the brand folder.
        String path = brandImageDir + "/" + fileName+".png";
        boolean exists = new File(path).exists();

        if (exists) {
            holder.operatorImage.setBackgroundResource(R.drawable.button_background_operator);
            holder.operatorImage.setImageBitmap(BitmapFactory.decodeFile(path));
            holder.operatorImage.setPadding(8, 8, 8, 8);
        } else {
            // Badge text uses the raw name with only spaces removed, so hyphens and underscores
            // can appear in it; fewer than three remaining characters are shown whole.
            String short_name = item.getName().toUpperCase().replaceAll(" ", "");
            // "Digi-Cel_Plus" gives "DIG", while "A-B" keeps its hyphen as "A-B".
            short_name = short_name.substring(0, Math.min(3, short_name.length()));
            holder.operatorImage.setBackgroundResource(R.drawable.button_background_default);
            holder.operatorImage.setImageBitmap(AppConfig.createTextBitmap(short_name, 14.0F));
            // Same padding in both branches keeps recycled rows uniform.
            holder.operatorImage.setPadding(8, 8, 8, 8);
        }
    }

    @Override
    public OperatorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches rows itself.
        ViewGroup layoutView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_operator, viewGroup, false);
        return new OperatorViewHolder(layoutView);
    }

    public class OperatorViewHolder extends RecyclerView.ViewHolder {
        public ImageView operatorImage;
        public TextView operatorName;


        public OperatorViewHolder(View itemView) {
            super(itemView);
            operatorImage =  (ImageView) itemView.findViewById(R.id.operator_image);
            operatorName = (TextView) itemView.findViewById(R.id.operator_name);
        }
    }

}
