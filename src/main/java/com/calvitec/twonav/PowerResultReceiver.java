/*
 * Reports the request result under BIKE_POWER, then stores the cast controller on the manager
 * whatever the result code. A failed request therefore still overwrites the previously stored
 * controller.
 */
package com.calvitec.twonav;

class PowerResultReceiver implements com.dsi.ant.plugins.antplus.pccbase.f
{
  private final AntSensorManager manager;

  PowerResultReceiver( AntSensorManager ref )
  {
    manager = ref;
  }

  @Override
  public void a( com.dsi.ant.plugins.antplus.pccbase.j result
                                , com.dsi.ant.plugins.antplus.pcc.g1.e resultCode
                                , com.dsi.ant.plugins.antplus.pcc.g1.b_2 initialDeviceState 
                                )
  {
    com.dsi.ant.plugins.antplus.pcc.v powerController = ( com.dsi.ant.plugins.antplus.pcc.v ) result;      

    manager.sendResultStatus( com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_POWER, resultCode, initialDeviceState );
    manager.powerController = powerController; 
 
    // Only on SUCCESS are seven new receivers, each built on the same manager, passed in this
    // order to the controller's a() overloads.
    if(resultCode == com.dsi.ant.plugins.antplus.pcc.g1.e.SUCCESS)
    {
      manager.powerController.a(new PowerDataListener(manager));
      manager.powerController.a(new PedalSmoothnessReceiver(manager));
      manager.powerController.a(new PedalSmoothnessStatusReceiver(manager));
      manager.powerController.a(new CadenceReceiver(manager));
      manager.powerController.a(new PedalPowerReceiver(manager));
      manager.powerController.a(new AntPowerListener(manager));
      manager.powerController.a(new UiThreadValueForwarder(manager));				  		
    }
  }
}
