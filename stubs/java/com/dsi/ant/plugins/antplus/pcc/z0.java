/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of the signal strength of found devices. */
package com.dsi.ant.plugins.antplus.pcc;

public interface z0 {
	void a(int resultId, int rssi);
}
