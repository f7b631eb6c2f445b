/*
 * Hands each instantaneous cadence reading to the UI thread inside an InstantaneousCadenceUpdater;
 * the timestamp, event flags and data source are not passed on.
 */
package com.calvitec.twonav;

import java.util.EnumSet;

/**
 * Receives the power meter's instantaneous cadence.
 */
class CadenceReceiver implements com.dsi.ant.plugins.antplus.pcc.o
{
	final AntSensorManager owner;

	CadenceReceiver(AntSensorManager manager)
	{
		owner = manager;
	}

	@Override
	public void a(long estTimestamp, EnumSet eventFlags, com.dsi.ant.plugins.antplus.pcc.l dataSource, int instantaneousCadence)
	{
		owner.activity.runOnUiThread(new InstantaneousCadenceUpdater(this, instantaneousCadence));
	}
}
