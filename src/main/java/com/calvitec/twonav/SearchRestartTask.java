/*
 * Replaces the manager's scanner with a new f1 built for the device types that sensorTypesFor
 * returns for the stored search type, reusing the manager's result and state receivers, then
 * empties scannedDevices.
 */
package com.calvitec.twonav;

import java.util.EnumSet;

class SearchRestartTask implements Runnable
{
    final AntSensorManager owner;
    final int searchType;

    SearchRestartTask(AntSensorManager manager, int type)
    {
        owner = manager;
        searchType = type;
    }

    @Override
    public void run()
    {
        EnumSet deviceTypes = owner.sensorTypesFor(searchType);
        owner.scanner = new com.dsi.ant.plugins.antplus.pcc.f1(
                owner.activity,
                deviceTypes,
                owner.scanResultReceiver,
                owner.scanStateReceiver);
        owner.scannedDevices.clear();
    }
}
