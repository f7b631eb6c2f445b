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
        // The device id is reset to -1 only on DEAD; the controller reference is cleared for every
        // state change.
        if (deviceState == com.dsi.ant.plugins.antplus.pcc.g1.b_2.DEAD)
        {
            owner.manager.speedDeviceId = -1;
        }
        owner.manager.speedController = null;
    }
}
