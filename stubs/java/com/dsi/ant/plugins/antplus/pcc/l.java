/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): source of a power value. */
package com.dsi.ant.plugins.antplus.pcc;

public enum l {
	POWER_ONLY_DATA,
	TORQUE_DATA,
	CRANK_DATA
}
