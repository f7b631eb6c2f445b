/* Stand-in for Google Play services (not available here): entry point of the location services. */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class LocationServices {
	/** The location API, for a client builder. */
	public static final Api API = new Api("LocationServices.API");

	/** The fused location client. */
	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return new FusedLocationProviderClient(context);
	}
}
