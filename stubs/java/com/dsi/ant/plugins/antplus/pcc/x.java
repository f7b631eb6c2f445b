/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): the controller of a bike speed sensor. */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.e;
import com.dsi.ant.plugins.antplus.pccbase.f;
import com.dsi.ant.plugins.antplus.pccbase.j;

public class x extends j {
	/** The subscribed listener, kept so that the radio can feed it. */
	public w speedReceiver;
	final boolean combined;

	x(int deviceNumber, boolean combined, e stateReceiver) {
		super(deviceNumber, stateReceiver);
		this.combined = combined;
	}

	/** Asks the plugin service for access to the sensor with that device number. */
	public static com.dsi.ant.plugins.antplus.pccbase.v a(Context context, int deviceNumber, int searchProximity, boolean combined, f resultReceiver, e stateReceiver) {
		return requestAccess(context, new x(deviceNumber, combined, stateReceiver), resultReceiver);
	}

	public void a(w receiver) {
		speedReceiver = receiver;
	}

	/** Whether the sensor is a combined speed and cadence sensor. */
	public boolean g() {
		return combined;
	}

	@Override
	protected void release() {
		speedReceiver = null;
	}
}
