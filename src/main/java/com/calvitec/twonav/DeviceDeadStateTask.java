/*
 * Runs on the UI thread after a heart-rate state change. Only a DEAD state changes anything: it
 * sets the manager's heart-rate device id to -1 and its heartRateController to null.
 */
package com.calvitec.twonav;

class DeviceDeadStateTask implements Runnable
{
    final com.dsi.ant.plugins.antplus.pcc.g1.b_2 deviceState;
    final HeartRateStateListener owner;

    DeviceDeadStateTask(HeartRateStateListener listener, com.dsi.ant.plugins.antplus.pcc.g1.b_2 state)
    {
        owner = listener;
        deviceState = state;
    }

    @Override
    public void run()
    {
        if(deviceState == com.dsi.ant.plugins.antplus.pcc.g1.b_2.DEAD)
        {
            owner.manager.heartRateDeviceId = -1;
            owner.manager.heartRateController = null;
        }
    }
}
