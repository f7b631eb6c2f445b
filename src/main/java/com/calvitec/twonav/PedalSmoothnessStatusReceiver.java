/*
 * Passes each left and right smoothness pair to the UI thread inside one PedalSmoothnessUpdater,
 * so both sides are stored together; the timestamp and flags are dropped.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Receives the power meter's left and right pedal smoothness.
 */
class PedalSmoothnessStatusReceiver implements com.dsi.ant.plugins.antplus.pcc.q
{
	final AntSensorManager owner;

	PedalSmoothnessStatusReceiver(AntSensorManager manager)
	{
		owner = manager;
	}

	@Override
	public void a(long estTimestamp, EnumSet eventFlags, BigDecimal leftPedalSmoothness, BigDecimal rightPedalSmoothness)
	{
		owner.activity.runOnUiThread(new PedalSmoothnessUpdater(this, leftPedalSmoothness, rightPedalSmoothness));
	}
}
