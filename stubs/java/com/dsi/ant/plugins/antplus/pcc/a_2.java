/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of the calculated cadence. */
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface a_2 {
	void a(long estTimestamp, EnumSet eventFlags, BigDecimal calculatedCadence);
}
