package com.dalravo.greenlight.manager.location_detector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * The device's location from the GPS or network provider: the last known fix at creation and at
 * each getLocation call, then updates while the app runs, each reported to the FoundLocation
 * listener.
 */
public class GPSTracker implements LocationListener {
    private static final long MIN_TIME_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_UPDATES = 10;

    public interface FoundLocation {
        void onFoundLocation();
    }

    private final Context context;
    private Location location;
    private FoundLocation foundLocation;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    public void setFoundLocation(FoundLocation foundLocation) {
        this.foundLocation = foundLocation;
    }

    /**
     * Reads the last known fix of the enabled providers, GPS first, and asks them for updates.
     * Without the location permission or an enabled provider, the fix stays as it was.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    location = last;
                    break;
                }
            }
        }
        return location;
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (foundLocation != null) {
            foundLocation.onFoundLocation();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
