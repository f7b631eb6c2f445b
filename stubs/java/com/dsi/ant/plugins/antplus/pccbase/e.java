/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of device state changes. */
package com.dsi.ant.plugins.antplus.pccbase;

public interface e {
	void a(com.dsi.ant.plugins.antplus.pcc.g1.b_2 deviceState);
}
