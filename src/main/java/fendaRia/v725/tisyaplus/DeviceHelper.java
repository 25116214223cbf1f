/*
 * Static device utilities shared by screens: free-storage checks, logo image downloads into a
 * public Downloads subfolder, network reachability, and connection to a saved Bluetooth printer.
 * Every method that touches the context reads the static appContext, which only the constructor
 * sets, so a DeviceHelper must be constructed before any of them is called. The printer path runs
 * through BluetoothConnectTask, connectSavedPrinter, connectBondedDevice and connectSocket in
 * turn. The open stream is handed to AppConfig, and the task reads it back from there to decide
 * success. Toasts from the Bluetooth steps are posted to the main looper because those steps run
 * on the task's background thread.
 */
package fendaRia.v725.tisyaplus;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import app.recharge.AppConfig;

public class DeviceHelper {

    /**
     * Set by connectSavedPrinter each time it runs; connectBondedDevice reads it and does not
     * fetch an adapter itself.
     */
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Static, so the most recent constructor call replaces it for all callers.
     */
    private static Context appContext;

    /**
     * The paired device last matched by connectBondedDevice.
     */
    private static BluetoothDevice printerDevice;
    /**
     * Socket opened by connectSocket and closed there if connecting fails.
     */
    private static BluetoothSocket printerSocket;
    private static OutputStream printerStream;


    public DeviceHelper(Context context) {
        appContext = context;
    }

    /**
     * Free space on the external storage volume in MB: available blocks times block size, divided
     * by 1024 squared. For example, 2,560 blocks of 4,096 bytes give 10,485,760 bytes, or 10.0 MB.
     */
    public static float getFreeStorageMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        return bytesAvailable / (1024.f * 1024.f);
    }

    /**
     * Reconnects to the printer saved in AppConfig, but only when an id is stored and the saved
     * name is longer than three characters. It also needs the default adapter to exist and
     * Bluetooth to be on; otherwise it does nothing and reports nothing.
     */
    private static void connectSavedPrinter() {

        if (AppConfig.getPrinterId().length() > 0 && AppConfig.getPrinterName().length() > 3) {

            String address = AppConfig.getPrinterId();
            String name = AppConfig.getPrinterName();

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

                connectBondedDevice(address, name);

            }
        }
    }

    /**
     * Scans the bonded devices for one whose address and name both equal the targets, ignoring
     * case, and connects to the first match. Without the BLUETOOTH_CONNECT permission, with no
     * bonded devices, or with no match, it returns quietly. Any exception thrown during the scan
     * ends in a toast instead.
     */
    public static void connectBondedDevice(String targetAddress, String targetName) {
        try {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices != null && !pairedDevices.isEmpty()) {
                    for (BluetoothDevice device : pairedDevices) {
                        String deviceAddress = device.getAddress();
                        String deviceName = device.getName();


                        if (deviceAddress.equalsIgnoreCase(targetAddress) && deviceName.equalsIgnoreCase(targetName)) {
                            printerDevice = device;
                            connectSocket(printerDevice);

                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, "Bluetooth Printer Search Error.", Toast.LENGTH_SHORT).show());
            return;
        }
    }

    /**
     * Makes sure the logo named filename exists as a .png in Downloads/<app name>, downloading it
     * if absent. Below 5 MB free it only warns and carries on, while the download itself needs
     * more than 1 MB. A null filename or the text "null" skips everything after the folder step.
     * For example, "logo" is looked up as <folder>/logo.png.
     */
    public static void saveImage(String filename) {

        if (getFreeStorageMb() < 5)
            Toast.makeText(appContext, "Your Phone Memory Low", Toast.LENGTH_SHORT).show();

        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + AppConfig.getAppName();
        File myDir = new File(folder);
        if (!myDir.exists()) {
            // mkdirs creates any missing parent folders as well.
            myDir.mkdirs();
        }

        if (filename != null && !filename.equals("null")) {
            String fileSave = folder + "/" + filename + ".png";
            File f = new File(fileSave);

            if (!f.exists()) {
                if (getFreeStorageMb() > 1)
                    downloadImage(folder, filename);
                else
                    Toast.makeText(appContext, "Your Phone Memory Low", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Fetches AppConfig.getLogoUrl() plus the file name into folder, appending .png when the name
     * lacks it, so "logo" becomes "logo.png" while "logo.png" is kept. The completion callbacks do
     * nothing.
     */
    public static void downloadImage(String folder, String imageFile) {

        if (!imageFile.contains(".png"))
            imageFile = imageFile + ".png";

        // A final copy of the possibly rewritten name, which the anonymous listeners below must
        // capture.
        String finalImageFile = imageFile;

        // On a failed download, retry once and remove the partial file if it fails again
        PRDownloader.download(AppConfig.getLogoUrl() + imageFile, folder, imageFile).build().start(new OnDownloadListener() {

            @Override
            public void onDownloadComplete() {
            }

            @Override
            public void onError(Error error) {
                PRDownloader.download(AppConfig.getLogoUrl() + finalImageFile, folder, finalImageFile).build().start(new OnDownloadListener() {

                    @Override
                    public void onDownloadComplete() {
                    }

                    @Override
                    public void onError(Error error) {
                        // Built the same way as the download target, folder plus file name.
                        String fileLocation = folder + "/" + finalImageFile;
                        File file = new File(fileLocation);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                });
            }
        });
    }

    /**
     * True when the active network can reach the internet. From API 23 it checks the INTERNET
     * capability of the active network; earlier versions accept a network that is connected or
     * still connecting. A missing ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return false;

        // Android 6.0 (API 23) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network nw = cm.getActiveNetwork();
            if (nw == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(nw);
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            // For older versions (below API 23)
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
    }

    /**
     * Opens an RFCOMM socket to device on a fixed service UUID and blocks in connect until it
     * succeeds or fails, so it must run off the main thread. On success the socket's output stream
     * goes to AppConfig. On failure that stream is cleared and the socket closed, so a failed
     * attempt leaves no stream in AppConfig.
     */
    public static void connectSocket(BluetoothDevice device) {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                printerSocket = device.createRfcommSocketToServiceRecord(uuid);
                printerSocket.connect();
                AppConfig.setOutputStream(printerSocket.getOutputStream());
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, "Connected to device: " + device.getName(), Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, "Failed to connect: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            printerStream = null;
            AppConfig.setOutputStream(null);
            try {
                if (printerSocket != null) {
                    printerSocket.close();
                }
            } catch (IOException closeException) {
            }
        }
    }

    /**
     * Runs the saved-printer connection on a background thread and reports the outcome on the main
     * thread.
     */
    public static class BluetoothConnectTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            try {
                connectSavedPrinter();
                // connectSavedPrinter catches its own errors, so success is read off the printer
                // stream, which only a connection sets and a failed one clears.
                return AppConfig.getOutputStream() != null ? "Connected successfully" : "Connection failed";
            } catch (Exception e) {
                return "Connection failed: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Failure strings start with "Connection", not "Connected", so only success shows a
            // toast.
            if (result.startsWith("Connected")) {
                Toast.makeText(appContext, "Device Connected.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
