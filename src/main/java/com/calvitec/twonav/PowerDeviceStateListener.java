/*
 * On each device-state change it logs the state in verbose mode. It then sends an
 * updateANTServiceStatus command holding the BIKE_POWER type code, the state's code and
 * powerDeviceId. Last it posts a DeadStateRunnable to the UI thread, so the reported ID is read
 * before any DEAD reset.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class PowerDeviceStateListener implements com.dsi.ant.plugins.antplus.pccbase.e
{
   final AntSensorManager manager;

   PowerDeviceStateListener( AntSensorManager ref )
   {
      manager = ref;
   }

   @Override
   public void a( com.dsi.ant.plugins.antplus.pcc.g1.b_2 deviceState )
   {
      if (TwoNavActivity.settings.verbose)
         Log.i("ANT+", "TwoNavANT POW onDeviceStateChange deviceState=" + deviceState);

      String update = 
         "/sensorType=" + manager.sensorTypeCode( com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_POWER ) +
         "/sensorStatus=" + manager.deviceStateCode( deviceState ) +
         " /deviceId=" + manager.powerDeviceId;

      new TwoNavCommand( manager.activity, "updateANTServiceStatus", update ).execute();

      manager.activity.runOnUiThread(new DeadStateRunnable( this, deviceState));
   }
}
