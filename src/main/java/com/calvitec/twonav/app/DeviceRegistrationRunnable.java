/*
 * Runnable that logs a received registration id when logging is on and, while gcmEnabled is set,
 * passes the id to the engine as command 3219.
 */
package com.calvitec.twonav.app;

import android.util.Log;

final class DeviceRegistrationRunnable implements Runnable {
	final String	registrationId;
	DeviceRegistrationRunnable (String deviceRegistrationID) { registrationId = deviceRegistrationID; }
	@Override
	public void run () {
		if (TwoNavActivity.settings.logEnabled) {
			Log.i("twonav", "GCM Push PushRegistered deviceRegistrationID:"+registrationId);
		}
		if (TwoNavActivity.gcmEnabled) {
			// gcmEnabled stays true only while the command returns false; once it succeeds, later
			// runs skip sending.
			TwoNavActivity.gcmEnabled = ! TwoNavActivity.PDAUIEngineRunCommand(3219, registrationId);
		}
	}
}
