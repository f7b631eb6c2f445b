/*
 * Runnable that posts engine message 0x113 with both arguments zero through the activity.
 */
package com.calvitec.twonav.app;

class EnginePostRunnable implements Runnable {
	final TwoNavActivity	activity;

	EnginePostRunnable (TwoNavActivity activity) { this.activity = activity; }

	@Override
	public void run () {
		activity.PDAUIEnginePostMessage (0x113, 0, 0);
	}
}
