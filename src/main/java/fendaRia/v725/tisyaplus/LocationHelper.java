/*
 * Gets a single high-accuracy location fix for an activity and passes it to the listener. start
 * either asks for fine-location permission or registers a one-update request with the fused
 * provider. The callback built in the constructor hands over the last location and then removes
 * itself, so each request ends after its first result.
 */
package fendaRia.v725.tisyaplus;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationHelper {

    private final Activity activity;
    private final OnLocationListener listener;
    private final FusedLocationProviderClient fusedClient;
    /**
     * Created once in the constructor; the same instance is used both to request and to remove
     * updates.
     */
    private LocationCallback locationCallback;

    public interface OnLocationListener {
        void onLocation(Location location);
    }

    public LocationHelper(Activity activity, OnLocationListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.fusedClient = LocationServices.getFusedLocationProviderClient(activity);

        createCallback();
    }

    private boolean hasFineLocationPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An interval and fastest interval of 0 ask for a fix as soon as possible, and
     * setNumUpdates(1) ends the request after one result. Callbacks arrive on the main looper.
     * Without permission it returns without requesting.
     */
    private void requestLocationUpdates() {
        if (!hasFineLocationPermission()) return;

        LocationRequest locationRequest = new LocationRequest();
        // high accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);
        locationRequest.setNumUpdates(1);

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    /**
     * Asks with request code 1001. Nothing here requests updates once the grant arrives, so start
     * has to run again.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1001);
    }

    private void createCallback() {
        if (locationCallback == null) {
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    if (locationResult != null && !locationResult.getLocations().isEmpty()) {
                        Location location = locationResult.getLastLocation();
                        if (listener != null) {
                            listener.onLocation(location);
                        }
                    }
                    // Updates are removed even when the result held no location, so an empty first
                    // result also ends the request.
                    if (fusedClient != null && locationCallback != null) {
                        fusedClient.removeLocationUpdates(locationCallback);
                    }
                }
            };
        }
    }

    public void start() {
        if (hasFineLocationPermission()) {
            requestLocationUpdates();
        } else {
            requestLocationPermission();
        }
    }
}
