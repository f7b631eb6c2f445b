/*
 * Reports the request result under HEARTRATE, then stores the cast controller on the manager
 * whatever the result code. Only on SUCCESS does it pass a new HeartRateDataListener, built on the
 * same manager, to the controller's a() method.
 */
package com.calvitec.twonav;

class HeartRateResultReceiver implements com.dsi.ant.plugins.antplus.pccbase.f
{
  private final AntSensorManager manager;

  HeartRateResultReceiver( AntSensorManager ref )
  {
    manager = ref;
  }
 
  @Override
  public void a(com.dsi.ant.plugins.antplus.pccbase.j result,
                com.dsi.ant.plugins.antplus.pcc.g1.e resultCode,
                com.dsi.ant.plugins.antplus.pcc.g1.b_2 initialDeviceState)
  {
    com.dsi.ant.plugins.antplus.pcc.p0 hrController = (com.dsi.ant.plugins.antplus.pcc.p0) result;      
    
    manager.sendResultStatus( com.dsi.ant.plugins.antplus.pcc.g1.c.HEARTRATE, resultCode, initialDeviceState );
    manager.heartRateController = hrController; 	
    
    if(resultCode == com.dsi.ant.plugins.antplus.pcc.g1.e.SUCCESS)
    {
      //Subscribe to receive heart rate data events
      manager.heartRateController.a( new HeartRateDataListener( manager ) );
    }
  }
}
