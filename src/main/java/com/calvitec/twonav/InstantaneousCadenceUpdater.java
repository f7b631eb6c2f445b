/*
 * Created by CadenceReceiver and run on the UI thread, it writes one cadence value into the
 * AntSensorManager reached through the receiver, and logs it when settings.enabled is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

/**
 * Stores the power meter's instantaneous cadence on the UI thread.
 */
class InstantaneousCadenceUpdater implements Runnable
{
	final CadenceReceiver owner;
	final int cadence;

	InstantaneousCadenceUpdater(CadenceReceiver owner, int cadence)
	{
		this.owner = owner;
		this.cadence = cadence;
	}

	@Override
	public void run()
	{
		owner.owner.instantaneousCadence = cadence;
		if (TwoNavActivity.settings.enabled)
			Log.i("ANT+", "TwoNavANT InstantaneousCadence = " + owner.owner.instantaneousCadence);
	}
}
