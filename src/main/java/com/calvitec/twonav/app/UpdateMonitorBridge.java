/*
 * Thin wrapper over the activity's UpdateMonitor method: updateMonitor forwards all five arguments
 * and returns its result unchanged.
 */
package com.calvitec.twonav.app;

public class UpdateMonitorBridge {

	public UpdateMonitorBridge(TwoNavActivity twoNavActivity) {
		activity = twoNavActivity;
	}
	
	final TwoNavActivity	activity;

	public boolean updateMonitor (int bytesRead, int totalBytes, String progress, String title, int requestId) {
		return activity.UpdateMonitor (bytesRead, totalBytes, progress, title, requestId);
	}
}
