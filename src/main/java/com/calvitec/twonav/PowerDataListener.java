/*
 * Forwards each calculated power reading from the ANT+ plugin callback to the UI thread, where a
 * task stores it on the manager.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class PowerDataListener implements com.dsi.ant.plugins.antplus.pcc.n
{
	final AntSensorManager host;

	PowerDataListener(AntSensorManager manager)
	{
		host = manager;
	}

	@Override
	public void a(long timestamp, EnumSet flags, com.dsi.ant.plugins.antplus.pcc.l source, final BigDecimal calculatedPower)
	{
		host.activity.runOnUiThread(new PowerUpdateTask( this, calculatedPower ));
	}
}
