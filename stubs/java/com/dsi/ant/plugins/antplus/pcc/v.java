/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): the controller of a bike power sensor. */
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.e;
import com.dsi.ant.plugins.antplus.pccbase.f;
import com.dsi.ant.plugins.antplus.pccbase.j;

public class v extends j {
	/** The subscribed listeners, kept so that the radio can feed them. */
	public n calculatedPowerReceiver;
	public s torqueEffectivenessReceiver;
	public q pedalSmoothnessReceiver;
	public o instantaneousCadenceReceiver;
	public p pedalPowerBalanceReceiver;
	public r rawPowerOnlyDataReceiver;
	public m calculatedCrankCadenceReceiver;

	v(int deviceNumber, e stateReceiver) {
		super(deviceNumber, stateReceiver);
	}

	/** Asks the plugin service for access to the power sensor with that device number. */
	public static com.dsi.ant.plugins.antplus.pccbase.v a(Context context, int deviceNumber, int searchProximity, f resultReceiver, e stateReceiver) {
		return requestAccess(context, new v(deviceNumber, stateReceiver), resultReceiver);
	}

	public void a(n receiver) {
		calculatedPowerReceiver = receiver;
	}

	public void a(s receiver) {
		torqueEffectivenessReceiver = receiver;
	}

	public void a(q receiver) {
		pedalSmoothnessReceiver = receiver;
	}

	public void a(o receiver) {
		instantaneousCadenceReceiver = receiver;
	}

	public void a(p receiver) {
		pedalPowerBalanceReceiver = receiver;
	}

	public void a(r receiver) {
		rawPowerOnlyDataReceiver = receiver;
	}

	public void a(m receiver) {
		calculatedCrankCadenceReceiver = receiver;
	}

	@Override
	protected void release() {
		calculatedPowerReceiver = null;
		torqueEffectivenessReceiver = null;
		pedalSmoothnessReceiver = null;
		instantaneousCadenceReceiver = null;
		pedalPowerBalanceReceiver = null;
		rawPowerOnlyDataReceiver = null;
		calculatedCrankCadenceReceiver = null;
	}
}
