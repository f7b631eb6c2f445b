/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of the pedal power balance. */
package com.dsi.ant.plugins.antplus.pcc;

import java.util.EnumSet;

public interface p {
	void a(long estTimestamp, EnumSet eventFlags, int pedalPowerPercentage);
}
