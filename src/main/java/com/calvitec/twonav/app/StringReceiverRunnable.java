/*
 * Runnable that hands its stored message string to the billing handler's consume method.
 */
package com.calvitec.twonav.app;

class StringReceiverRunnable implements Runnable {
	final String	message;
	final TwoNavJNI	jni;

	StringReceiverRunnable (TwoNavJNI jni, String message) {
		this.jni = jni;
		this.message = message;
	}

	@Override
	public void run () {
		jni.activity.billingHandler.consume (message);
	}
}
