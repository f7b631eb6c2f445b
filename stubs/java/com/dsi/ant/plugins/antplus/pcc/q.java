/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of the left and right pedal smoothness. */
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface q {
	void a(long estTimestamp, EnumSet eventFlags, BigDecimal leftPedalSmoothness, BigDecimal rightPedalSmoothness);
}
