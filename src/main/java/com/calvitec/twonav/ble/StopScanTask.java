/*
 * Runs 3 seconds after startScan and stops that scan using the client's same scanCallback.
 */
package com.calvitec.twonav.ble;

class StopScanTask implements Runnable
{
    final BleSensorClient host;
    StopScanTask(BleSensorClient host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        this.host.getBluetoothAdapter().stopLeScan(this.host.scanCallback);
    }
}
