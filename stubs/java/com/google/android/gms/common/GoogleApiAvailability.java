/* Stand-in for Google Play services (not available here): the dialogs about availability errors. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	/** A plain dialog naming the error. */
	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
