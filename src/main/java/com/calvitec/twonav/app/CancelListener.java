/*
 * Dialog cancel listener that clears the JNI holder's dialog, message and title, then finishes the
 * activity when mode is 1 and pendingFlag is set.
 */
package com.calvitec.twonav.app;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	final TwoNavJNI	jni;

	CancelListener (TwoNavJNI jni) { this.jni = jni; }

	public void onCancel (DialogInterface dialog) {
		jni.dialog = null;
		jni.dialogMessage = null;
		jni.dialogTitle = null;
		if (jni.activity.mode == 1 && jni.pendingFlag) {
			jni.activity.finish ();
		}
	}
}
