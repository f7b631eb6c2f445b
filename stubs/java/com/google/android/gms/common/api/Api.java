/* Stand-in for Google Play services (not available here): an API a client can be built for. */
package com.google.android.gms.common.api;

public class Api {
	final String name;

	public Api(String name) {
		this.name = name;
	}
}
