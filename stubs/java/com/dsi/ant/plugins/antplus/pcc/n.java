/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of the calculated power. */
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface n {
	void a(long estTimestamp, EnumSet eventFlags, l dataSource, BigDecimal calculatedPower);
}
