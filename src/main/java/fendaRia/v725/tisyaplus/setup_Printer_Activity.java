/*
 * Lists the Bluetooth devices already paired with the phone so that one can be picked as the
 * default printer. onCreate registers a receiver for adapter state changes, builds the list over a
 * shared devices collection, and then either loads the paired devices at once or asks the system
 * to turn Bluetooth on. When the adapter later reports that it is on, the receiver reloads the
 * list. The receiver is unregistered in onDestroy.
 */
package fendaRia.v725.tisyaplus;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Set;

import app.recharge.DeviceAdapter;
import app.recharge.LabeledValue;

public class setup_Printer_Activity extends AppCompatActivity {
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Only the adapter-on state triggers a reload; turning off and the states in between
            // leave the list as it is.
            if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                // Integer.MIN_VALUE is the fallback when the extra is missing, so it never matches.
                if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE) == BluetoothAdapter.STATE_ON) {
                    setup_Printer_Activity.this.loadPairedDevices();
                }
            }
        }
    };
    /**
     * Shared with DeviceAdapter; holds one LabeledValue per paired device, with the device name
     * first and the device's string form second.
     */
    private ArrayList devices;
    private DeviceAdapter deviceAdapter;
    private RecyclerView devicesList;
    TextView labelText;
    TextView noDeviceText;
    BluetoothAdapter bluetoothAdapter;

    /**
     * Opens the system Bluetooth settings screen, where devices can be paired before coming back
     * here.
     */
    public void goBluetooth(View view) {
        startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
    }

    void loadPairedDevices() {
        // Cleared first, so a reload after the adapter turns on doesn't repeat entries.
        this.devices.clear();
        try {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A missing permission only raises a toast; the call below still runs, and any
            // exception it throws is caught and printed.
            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Bluetooth permission missing..", Toast.LENGTH_SHORT).show();
            }
            Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
            System.out.println("pairedDevice.size() ====>> " + pairedDevices.size());
            if (pairedDevices.size() > 0) {
                this.noDeviceText.setVisibility(View.GONE);
                this.labelText.setVisibility(View.VISIBLE);
                this.labelText.setText("Please select your default printer");
                for (BluetoothDevice device : pairedDevices) {
                    this.devices.add(new LabeledValue(device.getName(), String.valueOf(device)));
                }
                this.deviceAdapter.notifyDataSetChanged();
                // The no-device text, shown by an earlier load that found none, is hidden above.
                return;
            }
            // Reached only when no device is paired, and the list stays empty.
            this.noDeviceText.setVisibility(View.VISIBLE);
            this.noDeviceText.setText("No device found 2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        registerReceiver(this.stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        this.labelText = (TextView) findViewById(R.id.tv_labal);
        this.noDeviceText = (TextView) findViewById(R.id.tv_no_printer);
        this.devices = new ArrayList();
        this.devicesList = (RecyclerView) findViewById(R.id.recycler_view_devices);
        this.devicesList.setHasFixedSize(true);
        this.devicesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.deviceAdapter = new DeviceAdapter(this, this.devices);
        this.devicesList.setAdapter(this.deviceAdapter);
        // Null means the device has no Bluetooth hardware, and nothing is loaded.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (this.bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth Not Supported", Toast.LENGTH_SHORT).show();
        } else if (this.bluetoothAdapter.isEnabled()) {
            loadPairedDevices();
        } else {
            Toast.makeText(this, "Bluetooth is disable", Toast.LENGTH_SHORT).show();
            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Bluetooth permission missing", Toast.LENGTH_SHORT).show();
            }
            // Request code 1 asks the system to enable Bluetooth; the list fills through the state
            // receiver once the adapter reports it is on.
            startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver doesn't outlive the activity.
        unregisterReceiver(this.stateReceiver);
    }
}
