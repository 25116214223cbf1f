/*
 * Lists paired printer devices and lets the user pick one. Each entry is a LabeledValue whose
 * first part is shown as the device name and whose second is shown as its id. bindDevice checks
 * each entry against the printer saved in the MyPref SharedPreferences and marks the match as Set.
 * Tapping a row opens a confirmation dialog; confirming saves the name and id to MyPref and
 * AppConfig and refreshes the list, so the next bind moves the mark to the new device.
 */
package app.recharge;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import fendaRia.v725.tisyaplus.R;

public class DeviceAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Cache of the saved printer, refreshed on each bind only when both preference keys exist;
     * otherwise these fields keep their earlier values.
     */
    private String savedPrinterName = "";
    private String savedPrinterId = "";
    /**
     * Must not be null: getItemCount reads its size without a check.
     */
    private final List devices;

    public DeviceAdapter(Context context, List devices) {
        this.context          = context;
        this.devices         = devices;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDevice((DeviceViewHolder) viewHolder, position);
    }

    public void bindDevice(DeviceViewHolder holder, int position) {

        LabeledValue data       = (LabeledValue) devices.get(position);

        // Preferences are read at every bind rather than once, so a newly saved printer is picked
        // up as soon as the list rebinds.
        SharedPreferences shp = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (shp.contains("printer_id") && shp.contains("printer_name")){
            savedPrinterName = shp.getString("printer_name","");
            savedPrinterId = shp.getString("printer_id","");
        }

        // A null name is treated as empty before comparing; name and id must both match, so a
        // device that shares only its name with the saved printer shows as Paired.
        if((data.getFirst() == null ? "" : data.getFirst()).equals(savedPrinterName) && data.getSecond().equals(savedPrinterId)) {
            holder.radioButton.setChecked(true);
            holder.statusView.setText("Set");
        } else {
            holder.radioButton.setChecked(false);
            holder.statusView.setText("Paired");
        }
        
        holder.nameView.setText(data.getFirst());
        holder.idView.setText(data.getSecond());
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_devices, parent, false);
        return new DeviceViewHolder(itemView);
    }

    /**
     * Inner rather than static because the click handler needs the adapter's context and its
     * notifyDataSetChanged.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        public RadioButton radioButton;
        public TextView nameView;
        public TextView idView;
        public TextView statusView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            radioButton      = itemView.findViewById(R.id.rb_device);
            nameView         = itemView.findViewById(R.id.tv_device_name);
            idView           = itemView.findViewById(R.id.tv_device_id);
            statusView           = itemView.findViewById(R.id.tv_set);
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {

                    // Takes the name and id from the row's text views, that is, what the last bind
                    // displayed for this holder.
                    String deviceId = idView.getText().toString();
                    String deviceName = nameView.getText().toString();

                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_confirm_printer);
                    // Not cancelable, so the dialog closes only through Confirm or Cancel.
                    dialog.setCancelable(false);
                    dialog.show();

                    TextView deviceText = dialog.findViewById(R.id.tv_device);
                    deviceText.setText(deviceName + " " + "\n " + deviceId);

                    Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
                    Button btnCancel = dialog.findViewById(R.id.btn_cancel);

                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Rebinding runs on a later layout pass, after this handler has
                            // written the preferences, so the rows show the new selection.
                            DeviceAdapter.this.notifyDataSetChanged();
                            SharedPreferences shp = context.getSharedPreferences(
                                    "MyPref",
                                    Context.MODE_PRIVATE
                            );
                            SharedPreferences.Editor myEdit = shp.edit();
                            myEdit.putString("printer_id", deviceId);
                            myEdit.putString("printer_name", deviceName);
                            // apply updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            myEdit.apply();
                            AppConfig.setPrinterId(deviceId);
                            AppConfig.setPrinterName(deviceName);
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Cancel saves nothing; the refresh just redraws the rows with the
                            // existing selection.
                            DeviceAdapter.this.notifyDataSetChanged();

                        }
                    });

                    // Shown as soon as the dialog opens, before the user confirms or cancels.
                    Toast.makeText(
                            context,
                            "Selected printer" + deviceName, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }
}
