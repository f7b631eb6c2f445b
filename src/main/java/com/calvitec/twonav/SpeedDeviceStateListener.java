/*
 * On each device-state change it logs the state in verbose mode and sends an
 * updateANTServiceStatus command. The command holds the BIKE_SPD type code, the state's code,
 * g()'s result as isCombo and speedDeviceId. It then posts a DeviceStateChangeTask with the same
 * state to the UI thread.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class SpeedDeviceStateListener implements com.dsi.ant.plugins.antplus.pccbase.e
{
  final AntSensorManager manager;

  SpeedDeviceStateListener( AntSensorManager ref )
  {
    manager = ref;
  }

  @Override
  public void a( com.dsi.ant.plugins.antplus.pcc.g1.b_2 deviceState )
  {
    if (TwoNavActivity.settings.verbose)
      Log.i( "ANT+", "TwoNavANT SPD onDeviceStateChange deviceState=" + deviceState);
    
    // Requires manager.speedController to be non-null when this runs; g()'s result is reported
    // unchanged.
    boolean currentIsCombo = manager.speedController.g();
    
    String update = 
      "/sensorType=" + manager.sensorTypeCode( com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_SPD ) +
      "/sensorStatus=" + manager.deviceStateCode( deviceState ) +
      " /isCombo=" + currentIsCombo +
      " /deviceId=" + manager.speedDeviceId;

    new TwoNavCommand( manager.activity, "updateANTServiceStatus", update ).execute();

    manager.activity.runOnUiThread(new DeviceStateChangeTask( this, deviceState));
  }
}
