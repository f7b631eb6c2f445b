/* Stand-in for Google Play services (not available here): entry point of the location services. */
package com.google.android.gms.location;

import android.content.Context;

public class f {
	/** The location API, for a client builder. */
	public static final com.google.android.gms.common.api.a c = new com.google.android.gms.common.api.a("LocationServices.API");

	/** The fused location client. */
	public static b_2 a(Context context) {
		return new b_2(context);
	}
}
