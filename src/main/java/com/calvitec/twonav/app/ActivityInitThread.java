/*
 * Thread subclass whose run calls the activity's runApp, so that work runs on this thread once it
 * is started.
 */
package com.calvitec.twonav.app;

class ActivityInitThread extends Thread {
	final TwoNavActivity	activity;

	ActivityInitThread (TwoNavActivity activity) { this.activity = activity; }

    // runs initialization phase
	@Override
	public void run () { activity.runApp (); }
}
