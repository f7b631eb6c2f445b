/*
 * Created by PedalPowerReceiver and run on the UI thread, it copies one balance percentage into
 * the manager's pedalPower field, and logs it when settings.enabled is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

/**
 * Stores the pedal power balance on the UI thread.
 */
class PedalPowerUpdater implements Runnable
{
	final PedalPowerReceiver owner;
	final int pedalPower;

	PedalPowerUpdater(PedalPowerReceiver owner, int pedalPower)
	{
		this.owner = owner;
		this.pedalPower = pedalPower;
	}

	@Override
	public void run()
	{
		owner.owner.pedalPower = pedalPower;
		if (TwoNavActivity.settings.enabled)
			Log.i("ANT+", "TwoNavANT PedalPower = " + owner.owner.pedalPower);
	}
}
