package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Receives the power meter's left and right torque effectiveness.
 */
class PedalSmoothnessReceiver implements com.dsi.ant.plugins.antplus.pcc.s
{
	final AntSensorManager owner;

	PedalSmoothnessReceiver(AntSensorManager manager)
	{
		owner = manager;
	}

	@Override
	public void a(long estTimestamp, EnumSet eventFlags, BigDecimal leftTorqueEffectiveness, BigDecimal rightTorqueEffectiveness)
	{
		// Both sides go to the UI thread together.
		owner.activity.runOnUiThread(new TorqueEffectivenessUpdater(this, leftTorqueEffectiveness, rightTorqueEffectiveness));
	}
}
