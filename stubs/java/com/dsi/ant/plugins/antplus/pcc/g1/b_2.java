/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): device states. */
package com.dsi.ant.plugins.antplus.pcc.g1;

public enum b_2 {
	DEAD,
	CLOSED,
	SEARCHING,
	TRACKING,
	PROCESSING_REQUEST,
	UNRECOGNIZED
}
