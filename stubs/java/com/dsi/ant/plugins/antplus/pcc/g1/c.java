/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): device types. */
package com.dsi.ant.plugins.antplus.pcc.g1;

public enum c {
	HEARTRATE,
	BIKE_POWER,
	BIKE_CADENCE,
	BIKE_SPD,
	BIKE_SPDCAD
}
