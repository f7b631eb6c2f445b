/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): holder of the search result type. */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.g1.c;

public class MultiDeviceSearch {
	/** One device found by a search. */
	public static class MultiDeviceSearchResult {
		final int deviceNumber;
		final c deviceType;
		/** The device name. */
		public final String d;

		public MultiDeviceSearchResult(int deviceNumber, c deviceType, String name) {
			this.deviceNumber = deviceNumber;
			this.deviceType = deviceType;
			this.d = name;
		}

		public int a() {
			return deviceNumber;
		}

		public c b() {
			return deviceType;
		}
	}
}
