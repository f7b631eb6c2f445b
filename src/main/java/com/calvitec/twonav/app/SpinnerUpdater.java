package com.calvitec.twonav.app;

import android.view.View;

class SpinnerUpdater implements Runnable {
	final TwoNavActivity	activity;

	SpinnerUpdater (TwoNavActivity activity) { this.activity = activity; }

	@Override
	public void run () {
		// Does nothing unless the sand clock is shown. The gray filter follows sandClockEnding, and
		// visibility follows sandClockVisible.
		if (activity.sandClockShown) {
			activity.sandClockView.setColorFilter ((activity.sandClockEnding) ? activity.grayFilter : null);
			if ( activity.sandClockVisible) {
				activity.sandClockView.setVisibility (View.VISIBLE);
				activity.sandClockView.bringToFront ();
				activity.sandClockAnimation.start ();
			}
			else {
				activity.sandClockView.setVisibility (View.INVISIBLE);
				activity.sandClockAnimation.stop ();
			}
		}
	}
}
