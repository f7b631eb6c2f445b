/* Stand-in for Google Play services (not available here): an API a client can be built for. */
package com.google.android.gms.common.api;

public class a {
	final String name;

	public a(String name) {
		this.name = name;
	}
}
