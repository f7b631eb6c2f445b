/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of heart rate data. */
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface o0 {
	void a(long estTimestamp, EnumSet eventFlags, int computedHeartRate, long heartBeatCount, BigDecimal heartBeatEventTime, n0 dataState);
}
