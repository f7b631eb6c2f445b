/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): receiver of the calculated speed, made with the wheel circumference in metres. */
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;
import java.util.EnumSet;

public abstract class w {
	public final BigDecimal wheelCircumference;

	public w(BigDecimal wheelCircumference) {
		this.wheelCircumference = wheelCircumference;
	}

	public abstract void a(long estTimestamp, EnumSet eventFlags, BigDecimal calculatedSpeed);
}
