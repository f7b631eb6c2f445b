/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): RSSI support of a search. */
package com.dsi.ant.plugins.antplus.pcc;

public enum a1 {
	UNAVAILABLE,
	UNKNOWN_OLDSERVICE,
	AVAILABLE
}
