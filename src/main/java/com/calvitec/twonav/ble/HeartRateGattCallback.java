/*
 * Receives GATT events for a HeartRateClient: state changes go to the client's onConnectionState,
 * a successful discovery hands the heart rate service UUID to discoverService, and each
 * measurement notification is decoded into the client's heartRate field. The read, write and RSSI
 * callbacks do nothing.
 */
package com.calvitec.twonav.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

class HeartRateGattCallback extends BluetoothGattCallback {
    final HeartRateClient client;

    HeartRateGattCallback(HeartRateClient client)
    {
        this.client = client;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        // The status argument is not used; only newState is forwarded.
        client.onConnectionState(newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        // A failed discovery is only logged, leaving the link open without notifications.
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            Log.e("Ble Devices", "Services discovered");
            client.discoverService(HeartRateClient.HEART_RATE_SERVICE_UUID);
        }
        else
        {
            Log.e("Ble Devices", "Unable to discover HR services");
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        if (characteristic.equals(this.client.heartRateCharacteristic))
        {
            /* obtain the flags from position 0 */
            final int flag = this.client.heartRateCharacteristic.getValue()[0];
            int offset;
            /* bit 0 of the flags selects the 16 bit value layout */
            if ((flag & 0x01) == 1)
            {
                offset = 2;
            }
            else
            {
                offset = 1;
            }

            // Example: flags 0x00 selects UINT8, so bytes 00 48 give 72; flags 0x01 selects UINT16
            // read little-endian, so bytes 01 48 00 also give 72.
            int format = (offset == 1) ? BluetoothGattCharacteristic.FORMAT_UINT8 : BluetoothGattCharacteristic.FORMAT_UINT16;

            // The value is read from the client's own characteristic reference, the same object
            // that matched above. It follows the flags byte, at position 1 in both layouts.
            this.client.heartRate = this.client.heartRateCharacteristic.getIntValue(format, 1);

            Log.e("HR Values", "HR Measurement: " + this.client.heartRate + " bpm");
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
    {
    }
}
