/*
 * Runnable that starts the activity's sandClockAnimation when run and holds no other state.
 */
package com.calvitec.twonav.app;

class AnimationStarter implements Runnable {
	final TwoNavActivity	activity;

	AnimationStarter (TwoNavActivity activity) { this.activity = activity; }

	@Override
	public void run () {
		activity.sandClockAnimation.start ();
	}
}
