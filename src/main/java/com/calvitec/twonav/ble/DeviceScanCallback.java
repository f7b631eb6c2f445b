/*
 * Collects scan results into BluetoothController's shared foundDevices list, adding each device
 * once although advertisements repeat during a scan; startScan empties the list before each scan.
 */
package com.calvitec.twonav.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
    DeviceScanCallback(BleSensorClient client)
    {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        if (BluetoothController.foundDevices.contains(device) == false)
        {
            BluetoothController.foundDevices.add(device);
            Log.d("Ble Devices", "New BLE device discovered. ADD: " + BluetoothController.describeDevice(device));
        }
    }

}
