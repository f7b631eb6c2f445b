/*
 * Broadcast receiver that copies the status and level extras of each received battery intent into
 * the activity's batteryStatus and batteryLevel fields.
 */
package com.calvitec.twonav.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryReceiver extends BroadcastReceiver {
	final TwoNavActivity	activity;

	BatteryReceiver (TwoNavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		// An intent without the extra writes -1, so readers must treat -1 as unknown.
		activity.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		activity.batteryLevel = intent.getIntExtra (BatteryManager.EXTRA_LEVEL, -1);
	}
}
