package fendaRia.v725.tisyaplus;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

public class LocationHelper {

    private final Activity activity;
    private final OnLocationListener listener;
    private final r2.b_2 fusedClient;
    private r2.d_2 locationCallback;

    public interface OnLocationListener {
        void onLocation(Location location);
    }

    public LocationHelper(Activity activity, OnLocationListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.fusedClient = r2.e_2.a(activity);

        createCallback();
    }

    private boolean hasFineLocationPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationUpdates() {
        if (!hasFineLocationPermission()) return;

        LocationRequest locationRequest = new LocationRequest();
        // high accuracy priority
        locationRequest.r(100);
        locationRequest.p(0);
        locationRequest.o(0);
        locationRequest.q(1);

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedClient.c(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    private void requestLocationPermission() {
        // Request code 1001 is what the activity's permission-result handler must match against.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1001);
    }

    private void createCallback() {
        if (locationCallback == null) {
            locationCallback = new r2.d_2() {
                @Override
                public void b(LocationResult locationResult) {
                    super.b(locationResult);
                    // The listener receives one location, and then the callback unregisters
                    // itself, so each start() yields at most one fix.
                    if (locationResult != null && !locationResult.d().isEmpty()) {
                        Location location = locationResult.c();
                        if (listener != null) {
                            listener.onLocation(location);
                        }
                    }
                    if (fusedClient != null && locationCallback != null) {
                        fusedClient.b(locationCallback);
                    }
                }
            };
        }
    }

    /**
     * Call start() again after permission is granted; the permission request alone does not begin
     * updates.
     */
    public void start() {
        if (hasFineLocationPermission()) {
            requestLocationUpdates();
        } else {
            requestLocationPermission();
        }
    }
}
