/*
 * Timer task posting engine message 0x113: directly on the timer thread when the activity's mode
 * is 1, otherwise on the UI thread through EnginePostRunnable.
 */
package com.calvitec.twonav.app;

import java.util.TimerTask;

class EngineRefreshTask extends TimerTask {
	final TwoNavActivity	activity;

	@Override
	public void run () {
		if (activity.mode == 1) {
			activity.PDAUIEnginePostMessage (0x113, 0, 0);
		}
		else {
			activity.runOnUiThread (new EnginePostRunnable (activity));
		}
	}

	EngineRefreshTask (TwoNavActivity activity) { this.activity = activity; }
}
