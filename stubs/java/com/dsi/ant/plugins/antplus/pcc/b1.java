/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of search events. */
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch;

public interface b1 {
	void a(a1 rssiSupport);

	void a(com.dsi.ant.plugins.antplus.pcc.g1.e stopReason);

	void a(MultiDeviceSearch.MultiDeviceSearchResult result);
}
