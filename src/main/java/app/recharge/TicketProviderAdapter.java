/*
 * Lists ticket providers, each row with a name and a logo image. The logo is a PNG in a brand
 * folder under the public Downloads directory, named after the provider with spaces, hyphens and
 * underscores removed, and ".png" is only appended when the lowered name does not already contain
 * it. When the file is missing, a three-character text bitmap is shown instead. The folder is
 * fixed once in the constructor from the "KEY_brand" preference, which defaults to "none", and
 * files are checked and decoded on each bind.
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

/**
 * Ticket provider list; like the operator list, but the stored name may already end in ".png".
 */
public class TicketProviderAdapter extends RecyclerView.Adapter<TicketProviderAdapter.TicketProviderViewHolder>{
    private final Context context;
    /**
     * For brand "acme" this is the Downloads directory path followed by "/acme".
     */
    private  final String brandImageDir;
    /**
     * Raw list: elements must be TicketProviderItem, and null is shown as no rows.
     */
    private ArrayList items;
    private ArrayList<TicketProviderItem> list = new ArrayList<>();


    public TicketProviderAdapter(Context context, ArrayList items) {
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
    public void onBindViewHolder(TicketProviderViewHolder viewHolder, final int i) {
        bindTicketProvider(viewHolder, i);
    }

    public void bindTicketProvider(TicketProviderViewHolder holder, final int i) {
        TicketProviderItem item = (TicketProviderItem) items.get(i);

        String id = item.getId();
        String name = item.getName();

        // The provider id becomes the image view's view id, so every id must parse as an integer
        // or binding throws NumberFormatException.
        holder.operatorImage.setId(Integer.parseInt(id));
        holder.operatorName.setText(name);
        // Reset on every bind because holders are recycled.
        holder.operatorName.setTextColor(ContextCompat.getColor(context, R.color.operator_default_color));

        // "Bus Co-Op" becomes "buscoop"; "Air_Line.PNG" becomes "airline.png", because lowering
        // comes before the extension check.
        String fileName = name.toLowerCase().replaceAll(" ", "").replaceAll("-", "").replaceAll("_", "");
        String path = brandImageDir+"/" + fileName;

        // names that already carry the extension are used as they are
        if(!fileName.contains(".png")){
            // "buscoop" is looked up as "buscoop.png", while "airline.png" keeps the path set
            // above. The check matches ".png" anywhere in the name, not only at its end.
            path = brandImageDir +"/" + fileName + ".png";
        }

        boolean exists = new File(path).exists();

        if (exists) {
            holder.operatorImage.setBackgroundResource(R.drawable.button_background_operator);
            holder.operatorImage.setImageBitmap(BitmapFactory.decodeFile(path));
            holder.operatorImage.setPadding(8, 8, 8, 8);
        } else {
            // The badge uses the raw name, so a name like "ab.png" yields "AB." and names under
            // three characters are shown whole.
            String short_name = item.getName().toUpperCase().replaceAll(" ", "");
            short_name = short_name.substring(0, Math.min(3, short_name.length()));
            holder.operatorImage.setBackgroundResource(R.drawable.button_background_default);
            holder.operatorImage.setImageBitmap(AppConfig.createTextBitmap(short_name, 14.0F));
            // Same padding in both branches keeps recycled rows uniform.
            holder.operatorImage.setPadding(8, 8, 8, 8);
        }
    }

    @Override
    public TicketProviderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches rows itself; the cast needs the
        // layout root to be a ViewGroup.
        ViewGroup layoutView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_card_operator, viewGroup, false);
        return new TicketProviderViewHolder(layoutView);
    }

    public class TicketProviderViewHolder extends RecyclerView.ViewHolder {
        public ImageView operatorImage;
        public TextView operatorName;


        public TicketProviderViewHolder(View itemView) {
            super(itemView);
            operatorImage =  (ImageView) itemView.findViewById(R.id.operator_image);
            operatorName = (TextView) itemView.findViewById(R.id.operator_name);
        }
    }

}
