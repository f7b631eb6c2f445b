/*
 * Heart rate specialisation of BleSensorClient: it filters scans and looks up the service by the
 * Heart Rate service UUID, keeps the Heart Rate Measurement characteristic once found, and turns
 * its notifications on and off through the base class helpers. Readings are written into heartRate
 * by HeartRateGattCallback and read back through getHeartRate.
 */
package com.calvitec.twonav.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public class HeartRateClient extends BleSensorClient {
    static final UUID HEART_RATE_SERVICE_UUID      = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    /**
     * Last measured beats per minute; stays 0 until the first notification arrives.
     */
    float heartRate;
    /**
     * Set by findCharacteristic; the callback compares incoming notifications against this
     * reference.
     */
    BluetoothGattCharacteristic heartRateCharacteristic = null;

    public HeartRateClient(SensorType sensorType, BluetoothController host) {
        super(sensorType, host);
    }

    @Override
    protected BluetoothGattCallback createGattCallback()
    {
        return new HeartRateGattCallback(this);
    }

    @Override
    protected UUID getServiceUuid()
    {
        return HeartRateClient.HEART_RATE_SERVICE_UUID;
    }

    /**
     * Returns true only when the measurement characteristic exists; a missing characteristic
     * disconnects the client, while a null service is only logged and returns false.
     */
    @Override
    protected boolean findCharacteristic()
    {
        boolean result = false;
        if (this.service != null)
        {
            Log.e("Ble Devices", "Getting Heart Rate Measurement characteristic");
            this.heartRateCharacteristic = this.service.getCharacteristic(HEART_RATE_MEASUREMENT_UUID);
            if (this.heartRateCharacteristic != null)
            {
                result = true;
                Log.e("Ble Devices", "Heart Rate Measurement characteristic retrieved properly");
            }
            else
            {
                Log.e("Ble Devices", "Could not find Heart Rate Measurement Characteristic");
                this.disconnect();
            }
        }
        else
        {
            Log.e("Ble Devices", "HR Characteristic failed. Service is null");
        }
        return result;
    }
    /**
     * Any failure, a null GATT or an unsuccessful enable, ends in disconnect.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void enableNotifications()
    {
        boolean result = false;
        if (this.gatt != null)
        {
            result = this.enableCharacteristic(heartRateCharacteristic, "mHRCharacteristic");
            if (result)
            {
                Log.d("Ble Devices", "ANCS mHRCharacteristic notifications enabled");
            }
            else {
                Log.e("Ble Devices", "Enabling HR notification failed!");
                this.disconnect();
            }
        }
        else
        {
            Log.e("Ble Devices", "Notifications not enabled. HR Gatt is null");
            this.disconnect();
        }

    }

    /**
     * Called from disconnect before the GATT is closed; with no GATT it only logs.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void disableNotifications()
    {
        if (this.gatt != null)
        {
            this.disableCharacteristic(heartRateCharacteristic, "mHRCharacteristic");
        }
        else
        {
            Log.e("Ble Devices", "Notifications disabled. HR Gatt is null");
        }
    }

    /**
     * Returns -1 for 0 or any negative value, so the 0 held before the first reading shows as -1.
     */
    public float getHeartRate() {
        return heartRate > 0 ? heartRate : -1;
    }

}
