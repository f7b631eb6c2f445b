/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of the answer to an access request. */
package com.dsi.ant.plugins.antplus.pccbase;

public interface f {
	void a(j result, com.dsi.ant.plugins.antplus.pcc.g1.e resultCode, com.dsi.ant.plugins.antplus.pcc.g1.b_2 initialDeviceState);
}
