/* Stand-in for Google Play services (not available here): the fused location client. It hands on to the platform's LocationManager (GPS
 * provider) and gives each fix to the callback as a LocationResult. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
	final LocationManager locationManager;
	final Map<LocationCallback, LocationListener> listeners = new HashMap<LocationCallback, LocationListener>();

	FusedLocationProviderClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Requests GPS updates at the request's interval, delivered on that looper. */
	public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				callback.onLocationResult(LocationResult.of(location));
			}
		};
		listeners.put(callback, listener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, listener, looper);
	}

	/** Stops the updates of that callback. */
	public void removeLocationUpdates(LocationCallback callback) {
		LocationListener listener = listeners.remove(callback);
		if (listener != null)
			locationManager.removeUpdates(listener);
	}
}
