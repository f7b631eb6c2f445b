/*
 * Hands the wheel circumference given at construction to its superclass. On each a(...) callback,
 * it posts a SpeedUpdateTask with the BigDecimal argument to the UI thread.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class SpeedDataReceiver extends com.dsi.ant.plugins.antplus.pcc.w
{
    final AntSensorManager manager;

    SpeedDataReceiver(AntSensorManager sensorsManager, BigDecimal initialValue)
    {
        super(initialValue);
        manager = sensorsManager;
    }

	@Override
	public void a(long timestamp, EnumSet eventFlags, BigDecimal interfaceTime)
	{
        manager.activity.runOnUiThread(new SpeedUpdateTask(this, interfaceTime));
    }
}
