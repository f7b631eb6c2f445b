/*
 * Turns each cadence device state change into an "updateANTServiceStatus" TwoNavCommand for the
 * app, then hands the same state to an AntDeadStateRunnable on the UI thread.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class CadenceStateListener implements com.dsi.ant.plugins.antplus.pccbase.e
{
    final AntSensorManager owner;

    CadenceStateListener(AntSensorManager manager)
    {
        owner = manager;
    }

    @Override
    public void a(com.dsi.ant.plugins.antplus.pcc.g1.b_2 deviceState)
    {
        if (TwoNavActivity.settings.debugLog)
        {
            Log.i("ANT+", "TwoNavANT CAD onDeviceStateChange deviceState=" + deviceState);
        }
        boolean isCombo = owner.cadenceController.g();
        // Arguments are space-separated /key=value pairs; sensorType is always the BIKE_CADENCE
        // code, and isCombo carries whatever cadenceController.g() returned just above.
        TwoNavCommand command = new TwoNavCommand(owner.activity, "updateANTServiceStatus", " /sensorType=" + owner.sensorTypeCode(com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_CADENCE) + " /sensorStatus=" + owner.deviceStateCode(deviceState) + " /isCombo=" + isCombo + " /deviceId=" + owner.cadenceDeviceId);
        command.execute();
        owner.activity.runOnUiThread(new AntDeadStateRunnable(this, deviceState));
    }
}
