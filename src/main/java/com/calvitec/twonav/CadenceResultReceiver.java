package com.calvitec.twonav;

/**
 * Receives the result of requesting access to a cadence sensor.
 */
class CadenceResultReceiver implements
    com.dsi.ant.plugins.antplus.pccbase.f
{
  private final AntSensorManager manager;

  CadenceResultReceiver( AntSensorManager a )
  {
    super();
    manager = a;
  }

  @Override
  public void a( com.dsi.ant.plugins.antplus.pccbase.j result
                                , com.dsi.ant.plugins.antplus.pcc.g1.e resultCode
                                , com.dsi.ant.plugins.antplus.pcc.g1.b_2 initialDeviceState
                                )
  {
    // The controller is stored in cadenceController whatever the result code, after the status is
    // reported. A SpeedEventListener is attached to it only on SUCCESS.
    com.dsi.ant.plugins.antplus.pcc.b_2 cadenceController = ( com.dsi.ant.plugins.antplus.pcc.b_2 ) result;      

    manager.sendResultStatus( com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_CADENCE, resultCode, initialDeviceState );
    manager.cadenceController = cadenceController;     

    if(resultCode == com.dsi.ant.plugins.antplus.pcc.g1.e.SUCCESS)
      manager.cadenceController.a( new SpeedEventListener(manager) );
  }
}
