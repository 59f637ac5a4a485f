/*
 * Callback contract GoogleApiGetLocation uses to report coordinates in degrees and Play services
 * connection failures.
 */
package com.dalravo.greenlight.manager.location_detector;

import com.google.android.gms.common.ConnectionResult;

public interface OnChangeLocation {
    void onChangeLocationListener(double lat, double lng);
    void onConnectionFailed(ConnectionResult result);
}
