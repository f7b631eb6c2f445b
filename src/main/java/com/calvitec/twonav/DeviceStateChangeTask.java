/*
 * Holds one device state fixed at construction, so the branch taken in run() reflects the state at
 * callback time rather than when the Runnable is finally executed; it reaches the manager through
 * its SpeedDeviceStateListener owner.
 */
package com.calvitec.twonav;

class DeviceStateChangeTask implements Runnable
{
    final SpeedDeviceStateListener owner;
    final com.dsi.ant.plugins.antplus.pcc.g1.b_2 deviceState;

    DeviceStateChangeTask(SpeedDeviceStateListener listener, com.dsi.ant.plugins.antplus.pcc.g1.b_2 state)
    {
        owner = listener;
        deviceState = state;
    }

    @Override
    public void run()
    {
        // Only DEAD resets the device id to -1 and clears the controller reference.
        if (deviceState == com.dsi.ant.plugins.antplus.pcc.g1.b_2.DEAD)
        {
            owner.manager.speedDeviceId = -1;
            owner.manager.speedController = null;
        }
    }
}
