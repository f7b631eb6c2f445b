/*
 * Broadcast receiver that logs each intent's data URI when logging is on and then asks the
 * activity to update its storage state.
 */
package com.calvitec.twonav.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class StorageReceiver extends BroadcastReceiver {
	final TwoNavActivity	activity;

	StorageReceiver (TwoNavActivity activity) { this.activity = activity; }

	@Override
	public void onReceive (Context context, Intent intent) {
		if (TwoNavActivity.settings.logEnabled) {
			Log.i ("test", "Storage: " + intent.getData ());
		}
		activity.updateStorageState ();
	}
}
