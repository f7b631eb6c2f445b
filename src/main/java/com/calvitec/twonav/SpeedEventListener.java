/*
 * Hands the BigDecimal argument of each a(...) callback to a CadenceUpdater run on the manager
 * activity's UI thread, and drops the timestamp and flags.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class SpeedEventListener implements com.dsi.ant.plugins.antplus.pcc.a_2
{
	final AntSensorManager manager;
	
	SpeedEventListener(AntSensorManager manager)
	{
		super();
		this.manager = manager;
	}

	@Override
	public void a(long timestamp, EnumSet eventFlags, BigDecimal interfaceTime)
	{		
		manager.activity.runOnUiThread(new CadenceUpdater(this, interfaceTime));
	}
	
}
