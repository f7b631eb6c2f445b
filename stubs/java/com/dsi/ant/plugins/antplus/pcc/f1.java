/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): a search for several device types. */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import java.util.EnumSet;

public class f1 {
	/** What the search looks for and whom it tells, kept so that the radio can report to them. */
	public final EnumSet deviceTypes;
	public final b1 resultReceiver;
	public final z0 rssiReceiver;
	public boolean closed = false;

	public f1(Context context, EnumSet deviceTypes, b1 resultReceiver, z0 rssiReceiver) {
		this.deviceTypes = deviceTypes;
		this.resultReceiver = resultReceiver;
		this.rssiReceiver = rssiReceiver;
	}

	/** Ends the search. */
	public void a() {
		closed = true;
	}
}
