/*
 * Ignores both int arguments, and the manager reference is not kept.
 */
package com.calvitec.twonav;

class NoOpSensorListener implements com.dsi.ant.plugins.antplus.pcc.z0
{
  NoOpSensorListener(AntSensorManager ref){}

  @Override
  public void a( int x, int y )
  {}
}
