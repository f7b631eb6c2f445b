/*
 * Passes the last location from each fused-provider result to TwoNavActivity.UpdateLocation, with
 * the time in whole seconds and -1 for any missing speed, bearing or accuracy. The service
 * argument is not kept.
 */
package com.calvitec.twonav;

import android.location.Location;

import com.calvitec.twonav.app.TwoNavActivity;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

class LocationResultCallback extends LocationCallback {
    LocationResultCallback(LocationService service) {
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        Location location = locationResult.getLastLocation();
        // Integer division truncates the millisecond time; for example, 12999 ms becomes 12 s.
        TwoNavActivity.UpdateLocation(location.getTime() / 1000,
                location.getLatitude(), location.getLongitude(),
                location.hasSpeed() ? location.getSpeed() : -1.0f,
                location.getAltitude(),
                location.hasBearing() ? location.getBearing() : -1.0f,
                location.hasAccuracy() ? location.getAccuracy() : -1.0f);
    }
}
