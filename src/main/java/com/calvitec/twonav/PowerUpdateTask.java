/*
 * Stores one power reading on the sensor manager as a float, on the UI thread, and logs it when
 * debug is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

class PowerUpdateTask implements Runnable
{
	final PowerDataListener	owner;
	final BigDecimal		power;

	PowerUpdateTask(PowerDataListener listener, BigDecimal calculatedPower)
	{
		owner = listener;
		power = calculatedPower;
	}

	@Override
	public void run()
	{
		owner.host.calculatedPower = power.floatValue();
		// Logging is skipped while powerController is null, since its label is read.
		if( (TwoNavActivity.settings.enabled)
		&&  ( owner.host.powerController != null ))
			Log.i( "ANT+", "TwoNavANT POW ["+owner.host.powerController.b()+"] "+owner.host.calculatedPower);
	}
}
