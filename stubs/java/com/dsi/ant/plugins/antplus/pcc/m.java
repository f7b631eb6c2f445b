/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of the calculated crank cadence. */
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface m {
	void a(long estTimestamp, EnumSet eventFlags, l dataSource, BigDecimal calculatedCrankCadence);
}
