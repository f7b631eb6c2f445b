/* Stand-in for Google Play services (not available here): connection failure callback of a client. */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface u {
	void a(ConnectionResult result);
}
