/*
 * Turns four power and battery broadcast actions into calls on the shared base activity instance.
 * Each branch logs the event and forwards it to the matching notify method. Any exception from
 * getting the instance or from the notify call is caught and logged, so nothing escapes onReceive.
 * Actions that match no branch are ignored.
 */
package com.calvitec.twonav.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavBaseActivity;

public class PowerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The constant is on the left of equals, so an intent with a null action fails every
		// comparison and is ignored instead of throwing.
		if ("com.calvitec.twonav.app.TwoNav.powerconnected".equals(intent.getAction()))
		{
			Log.i(PowerReceiver.class.getName(), "Power connected");

			// Power connected
			try {
				// The activity is reached through its static instance and not through the
				// receiver's context, so the notify call only works while that instance is
				// reachable; any failure lands in the catch below.
				TwoNavBaseActivity.getInstance().notifyPowerConnected();
			} catch (Exception e) {
				Log.e(PowerReceiver.class.getName(), "Could not notify power connected to activity", e);
			}
		}
		else if ("com.calvitec.twonav.app.TwoNav.powerdisconnected".equals(intent.getAction()))
		{
			Log.i(PowerReceiver.class.getName(), "Power disconnected");

			// Power disconnected
			try {
				TwoNavBaseActivity.getInstance().notifyPowerDisconnected();
			} catch (Exception e) {
				Log.e(PowerReceiver.class.getName(), "Could not notify power disconnected to activity", e);
			}
		}
		else if ("com.calvitec.twonav.app.TwoNav.batterylow".equals(intent.getAction()))
		{
			Log.i(PowerReceiver.class.getName(), "Battery low");

			// Battery low
			try {
				TwoNavBaseActivity.getInstance().notifyBatteryLow();
			} catch (Exception e) {
				Log.e(PowerReceiver.class.getName(), "Could not notify battery low to activity", e);
			}
		}
		else if ("com.calvitec.twonav.app.TwoNav.batteryok".equals(intent.getAction()))
		{
			Log.i(PowerReceiver.class.getName(), "Battery ok");

			// Battery okay
			try {
				TwoNavBaseActivity.getInstance().notifyBatteryOkay();
			} catch (Exception e) {
				Log.e(PowerReceiver.class.getName(), "Could not notify battery OK to activity", e);
			}
		}
	}
}
