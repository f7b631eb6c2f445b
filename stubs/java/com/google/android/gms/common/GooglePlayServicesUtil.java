/* Stand-in for Google Play services (not available here): availability of the services on this device. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/** The services are always available here. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
