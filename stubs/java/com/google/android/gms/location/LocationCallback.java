/* Stand-in for Google Play services (not available here): the callback of location updates. */
package com.google.android.gms.location;

public abstract class LocationCallback {
	public void onLocationResult(LocationResult result) {
	}
}
