/* Stand-in for Google Play services (not available here): result of a connection attempt. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}
}
