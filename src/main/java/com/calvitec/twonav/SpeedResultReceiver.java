/*
 * Reports the request result under BIKE_SPD and stores the cast controller on the manager whatever
 * the result code. Only on SUCCESS does it then call AntSensorManager.subscribeSpeedData with the
 * manager, after the controller field has been set.
 */
package com.calvitec.twonav;

class SpeedResultReceiver implements com.dsi.ant.plugins.antplus.pccbase.f
{
  private final AntSensorManager manager;

  SpeedResultReceiver( AntSensorManager ref )
  {
    manager = ref;
  }

  @Override
  public void a(com.dsi.ant.plugins.antplus.pccbase.j result,
                com.dsi.ant.plugins.antplus.pcc.g1.e resultCode,
                com.dsi.ant.plugins.antplus.pcc.g1.b_2 initialDeviceState)
  {
    com.dsi.ant.plugins.antplus.pcc.x speedController = (com.dsi.ant.plugins.antplus.pcc.x) result;
      
    manager.sendResultStatus( com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_SPD, resultCode, initialDeviceState );
    manager.speedController = speedController;
    if(resultCode == com.dsi.ant.plugins.antplus.pcc.g1.e.SUCCESS)
    {
      AntSensorManager.subscribeSpeedData(manager);
    }    
  }
}
