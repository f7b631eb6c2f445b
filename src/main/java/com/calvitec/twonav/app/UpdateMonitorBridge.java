package com.calvitec.twonav.app;

public class UpdateMonitorBridge {

	public UpdateMonitorBridge(TwoNavActivity twoNavActivity) {
		activity = twoNavActivity;
	}
	
	final TwoNavActivity	activity;

	/**
	 * Forwards all arguments unchanged to the activity's UpdateMonitor and returns its result.
	 */
	public boolean updateMonitor (int priority, int size, String type, String text, int param) {
		return activity.UpdateMonitor (priority, size, type, text, param);
	}
}
