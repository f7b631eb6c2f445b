/* Stand-in for Google Play services (not available here): a request for location updates. */
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	int priority;
	long interval;

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long intervalMillis) {
		this.interval = intervalMillis;
		return this;
	}
}
