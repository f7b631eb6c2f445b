/*
 * When the given device state is DEAD, clears the manager's power controller and sets
 * powerDeviceId to -1; any other state leaves both untouched. PowerDeviceStateListener posts it to
 * the UI thread.
 */
package com.calvitec.twonav;

class DeadStateRunnable implements Runnable
{
  private final PowerDeviceStateListener      owner;
  private final com.dsi.ant.plugins.antplus.pcc.g1.b_2 state;

  DeadStateRunnable( PowerDeviceStateListener o, com.dsi.ant.plugins.antplus.pcc.g1.b_2 s )
  {
    owner = o;
    state = s;
  }

  @Override
  public void run()
  {
    if (this.state == com.dsi.ant.plugins.antplus.pcc.g1.b_2.DEAD) {
      // forget any previous controller
      owner.manager.powerController = null;
      owner.manager.powerDeviceId = -1;
    }
  }
}
