/*
 * Runnable whose only action is to show the JNI holder's error dialog.
 */
package com.calvitec.twonav.app;

class JniInitRunnable implements Runnable {
	final TwoNavJNI	jni;

	JniInitRunnable (TwoNavJNI jni) { this.jni = jni; }

	@Override
	public void run () { jni.showErrorDialog (); }
}
