/*
 * Wraps a GoogleApiClient to receive fused location updates for an Activity and pass them on as
 * latitude/longitude pairs to an OnChangeLocation callback. Callers set the callback and then call
 * startGetLocation, which builds and connects a client. Once connected, the client requests
 * updates at balanced power accuracy, but only if a location permission is already granted. Each
 * update goes through mLocationListener, which substitutes the last coordinates stored in
 * AppPreference when the location is null. The getters hand the current client and listener to
 * callers.
 */
package com.dalravo.greenlight.manager.location_detector;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.utils.LogUtil;

public class GoogleApiGetLocation {
    private Activity activity;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    public void setOnChangeLocation(OnChangeLocation onChangeLocation) {
        this.onChangeLocation = onChangeLocation;
    }

    /**
     * May be null for location updates, which are then dropped, but not when a connection fails.
     */
    private OnChangeLocation onChangeLocation;

    public GoogleApiClient getmGoogleApiClient() {
        return mGoogleApiClient;
    }

    public LocationListener getmLocationListener() {
        return mLocationListener;
    }

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // With no callback set, incoming locations are ignored and nothing is stored.
            if (onChangeLocation != null) {
                if (location != null) {
                    onChangeLocation.onChangeLocationListener(location.getLatitude(), location.getLongitude());
                } else {
                    // A null location still triggers the callback, using the last coordinates
                    // saved in AppPreference.
                    onChangeLocation.onChangeLocationListener(AppPreference.INSTANCE.getLastLat(), AppPreference.INSTANCE.getLastLng());
                }
            }
        }
    };

    public GoogleApiGetLocation(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new client whenever none exists or the current one is neither connected nor
     * still connecting.
     */
    public void startGetLocation() {
        if (mGoogleApiClient == null || !(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            buildGoogleApiClient();
            // connect() is asynchronous; updates are requested only later, in onConnected.
            mGoogleApiClient.connect();
        }
    }

    /**
     * Each call replaces mGoogleApiClient. The callbacks read that field when they run, so
     * onConnected registers updates on whichever client is current at that moment.
     */
    protected synchronized void buildGoogleApiClient() {
        LogUtil.d("buildGoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        LogUtil.d("onConnected");
                        // A new request is built on every connection, so reconnecting does not
                        // reuse a stale request object.
                        mLocationRequest = new LocationRequest();
                        // 120000 ms is two minutes for both intervals, so updates are delivered no
                        // more often than every two minutes.
                        mLocationRequest.setInterval(120000);
                        mLocationRequest.setFastestInterval(120000);
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                        // Either fine or coarse permission is enough. With neither, the connection
                        // still succeeds but no updates are requested and the callback is never
                        // told.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                        // Unlike the location path there is no null check here, so
                        // onChangeLocation must be set before startGetLocation or a failed
                        // connection throws NullPointerException.
                        onChangeLocation.onConnectionFailed(result);
                    }
                }).addApi(LocationServices.API)
                .build();
    }
}
