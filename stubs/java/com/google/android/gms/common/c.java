/* Stand-in for Google Play services (not available here): the dialogs about availability errors. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class c {
	private static final c instance = new c();

	public static c a() {
		return instance;
	}

	/** A plain dialog naming the error. */
	public Dialog a(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
