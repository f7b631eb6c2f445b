/* Stand-in for Google Play services (not available here): the callback of location updates. */
package com.google.android.gms.location;

public abstract class d {
	public void a(LocationResult result) {
	}
}
