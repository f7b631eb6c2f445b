/* Stand-in for Google Play services (not available here): checks on an availability answer. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtilLight {
	/** Whether the user can fix that error; no error here can be. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/** Whether the services are being updated; they never are here. */
	public static boolean isPlayServicesPossiblyUpdating(Context context, int errorCode) {
		return false;
	}
}
