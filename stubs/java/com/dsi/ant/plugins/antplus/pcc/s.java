/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of the left and right torque effectiveness. */
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface s {
	void a(long estTimestamp, EnumSet eventFlags, BigDecimal leftTorqueEffectiveness, BigDecimal rightTorqueEffectiveness);
}
