/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of the instantaneous cadence. */
package com.dsi.ant.plugins.antplus.pcc;

import java.util.EnumSet;

public interface o {
	void a(long estTimestamp, EnumSet eventFlags, l dataSource, int instantaneousCadence);
}
