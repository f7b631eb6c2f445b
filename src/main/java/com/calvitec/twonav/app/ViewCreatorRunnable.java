/*
 * Runnable that creates the activity's billing manager on first use, with its license key and a
 * one-entry sku list, and does nothing once one exists.
 */
package com.calvitec.twonav.app;

import com.calvitec.twonav.BillingManager;

class ViewCreatorRunnable implements Runnable {
	final TwoNavJNI	jni;

	ViewCreatorRunnable (TwoNavJNI jni) { this.jni = jni; }

	@Override
	public void run () {
		if (jni.activity.billingHandler == null) {
			String skuList[] = {"dummy"};
			jni.activity.billingHandler = new BillingManager (jni.activity, jni.activity.getLicenseKey (), skuList);
		}

	}
}
