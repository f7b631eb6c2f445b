/*
 * Runnable that passes its stored message string to the billing handler's purchase method.
 */
package com.calvitec.twonav.app;

class StringSenderRunnable implements Runnable {
	final String	message;
	final TwoNavJNI	jni;

	StringSenderRunnable (TwoNavJNI jni, String message) {
		this.jni = jni;
		this.message = message;
	}

	@Override
	public void run () {
		jni.activity.billingHandler.purchase (message);
	}
}
