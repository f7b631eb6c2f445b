package com.calvitec.twonav;

import java.util.EnumSet;

/**
 * Receives the power meter's pedal power balance in percent.
 */
class PedalPowerReceiver implements com.dsi.ant.plugins.antplus.pcc.p
{
	final AntSensorManager owner;

	PedalPowerReceiver(AntSensorManager manager)
	{
		owner = manager;
	}

	@Override
	public void a(long estTimestamp, EnumSet eventFlags, int pedalPowerPercentage)
	{
		owner.activity.runOnUiThread(new PedalPowerUpdater(this, pedalPowerPercentage));
	}
}
