/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of raw power-only data. */
package com.dsi.ant.plugins.antplus.pcc;

import java.util.EnumSet;

public interface r {
	void a(long estTimestamp, EnumSet eventFlags, long powerOnlyUpdateEventCount, int instantaneousPower, long accumulatedPower);
}
