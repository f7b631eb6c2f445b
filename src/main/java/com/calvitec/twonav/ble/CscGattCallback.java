/*
 * GATT callback tied to one CscSensor. It forwards connection state changes, successful service
 * discovery and changes to the sensor's measurement characteristic to that sensor; read, write and
 * RSSI callbacks do nothing.
 */
package com.calvitec.twonav.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * Handles Bluetooth events of CSC Sensor instance
 */
class CscGattCallback extends BluetoothGattCallback{

	final CscSensor sensor;
	
	CscGattCallback(CscSensor sensor) {
		this.sensor = sensor;
	}
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Notifications from any other characteristic are ignored, and nothing matches until
		// findCharacteristic has set the field.
		if (characteristic.equals(sensor.measurementCharacteristic))
			sensor.parseMeasurement();
	}
	
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) 
	{
		// Only the new state is passed on; the GATT status code is dropped.
		sensor.onConnectionState(newState);
	}
	
	

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) 
	{
		// On failure the sensor is not told; only a log line is written, so the connection stays
		// without a characteristic.
		if(status == BluetoothGatt.GATT_SUCCESS)
		{	
			Log.e("Ble Devices", "Services discovered");
			sensor.discoverService(CscSensor.cscService);
		}
		else
		{
			Log.e("Ble Devices", "Unable to discover CSC services");
		}
	}

}
