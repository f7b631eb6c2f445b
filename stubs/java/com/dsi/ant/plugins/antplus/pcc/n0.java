/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): state of a heart rate value. */
package com.dsi.ant.plugins.antplus.pcc;

public enum n0 {
	LIVE_DATA,
	INITIAL_VALUE,
	ZERO_DETECTED
}
