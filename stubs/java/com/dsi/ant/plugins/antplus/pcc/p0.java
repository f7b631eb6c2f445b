/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): the controller of a heart rate sensor. */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.e;
import com.dsi.ant.plugins.antplus.pccbase.f;
import com.dsi.ant.plugins.antplus.pccbase.j;

public class p0 extends j {
	/** The subscribed listener, kept so that the radio can feed it. */
	public o0 heartRateReceiver;

	p0(int deviceNumber, e stateReceiver) {
		super(deviceNumber, stateReceiver);
	}

	/** Asks the plugin service for access to the sensor with that device number. */
	public static com.dsi.ant.plugins.antplus.pccbase.v a(Context context, int deviceNumber, int searchProximity, f resultReceiver, e stateReceiver) {
		return requestAccess(context, new p0(deviceNumber, stateReceiver), resultReceiver);
	}

	public void a(o0 receiver) {
		heartRateReceiver = receiver;
	}

	@Override
	protected void release() {
		heartRateReceiver = null;
	}
}
