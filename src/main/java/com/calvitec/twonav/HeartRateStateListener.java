/*
 * Sends an updateANTServiceStatus command for each heart-rate state change, carrying the sensor
 * code, the state code and the current device id.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class HeartRateStateListener implements com.dsi.ant.plugins.antplus.pccbase.e
{
	final AntSensorManager manager;
	
	HeartRateStateListener(AntSensorManager manager)
	{
		super();
		this.manager = manager;
	}

	@Override
	public void a(com.dsi.ant.plugins.antplus.pcc.g1.b_2 deviceState)
	{
		if(TwoNavActivity.settings.logAnt){ 
			Log.i("ANT+","TwoNavANT HR onDeviceStateChange " + "deviceState="+deviceState);
		}
		String param = "/sensorType=" + manager.sensorTypeCode(com.dsi.ant.plugins.antplus.pcc.g1.c.HEARTRATE) + "/sensorStatus=" + manager.deviceStateCode(deviceState) + " /deviceId="+manager.heartRateDeviceId;
		new TwoNavCommand(manager.activity, "updateANTServiceStatus", param).execute();
		
		// Posted after the message is built, so a DEAD report still carries the old id before the
		// task clears it.
		manager.activity.runOnUiThread(new DeviceDeadStateTask(this, deviceState));
	}		
}
