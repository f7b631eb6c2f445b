/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): the controller of a bike cadence sensor. */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.e;
import com.dsi.ant.plugins.antplus.pccbase.f;
import com.dsi.ant.plugins.antplus.pccbase.j;

public class b_2 extends j {
	/** The subscribed listener, kept so that the radio can feed it. */
	public a_2 cadenceReceiver;
	final boolean combined;

	b_2(int deviceNumber, boolean combined, e stateReceiver) {
		super(deviceNumber, stateReceiver);
		this.combined = combined;
	}

	/** Asks the plugin service for access to the sensor with that device number. */
	public static com.dsi.ant.plugins.antplus.pccbase.v a(Context context, int deviceNumber, int searchProximity, boolean combined, f resultReceiver, e stateReceiver) {
		return requestAccess(context, new b_2(deviceNumber, combined, stateReceiver), resultReceiver);
	}

	public void a(a_2 receiver) {
		cadenceReceiver = receiver;
	}

	/** Whether the sensor is a combined speed and cadence sensor. */
	public boolean g() {
		return combined;
	}

	@Override
	protected void release() {
		cadenceReceiver = null;
	}
}
