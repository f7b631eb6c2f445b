/*
 * Runnable carrying one flag fixed at construction: when run it starts the location service if the
 * flag is true, and otherwise stops it.
 */
package com.calvitec.twonav.app;

class BooleanActionRunnable implements Runnable {
	final boolean	enable;
	final TwoNavJNI	jni;

	BooleanActionRunnable (TwoNavJNI jni, boolean enable) {
		this.jni = jni;
		this.enable = enable;
	}

	@Override
	public void run () {
		if (enable)
			jni.activity.startLocationService ();
		else
			jni.activity.stopLocationService ();
	}
}
