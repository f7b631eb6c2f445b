/*
 * Client for a BLE cycling speed and cadence sensor. The BleSensorClient base drives the
 * connection. This class supplies the service UUID and GATT callback, finds the measurement
 * characteristic and switches its notifications on or off, disconnecting when either step fails.
 * Each notification runs parseMeasurement, which decodes the flags byte, the cumulative revolution
 * counts and the event times. It derives speed and cadence from the difference with the previous
 * sample, and keeps the last counts and times between calls. getSpeedOrCadence exposes the
 * results, using -1 to mean no value.
 */
package com.calvitec.twonav.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

/**
 * Cycling Speed and Cadence Sensor
 */
public class CscSensor extends BleSensorClient {

	private static final UUID cscMeasurement = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");
	/**
	 * Set by findCharacteristic; stays null until the service has been discovered and searched.
	 */
	BluetoothGattCharacteristic measurementCharacteristic = null;
	static final UUID cscService = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
	@Override
	protected UUID getServiceUuid() { return CscSensor.cscService; }
	
	@Override
	protected BluetoothGattCallback createGattCallback()
	{
		return new CscGattCallback(this);
	}
	
	/**
	 * In millimetres: parseMeasurement divides by deltaTime*1000, which turns millimetres per
	 * second into metres per second.
	 */
	public float wheelPerimeter = 2068.0f;
	
	/**
	 * Both stay -1 until a second sample of their kind gives a valid difference, and keep their
	 * last computed value when a later sample cannot update them.
	 */
	public float cadence = -1;
	public float speed = -1;
	
	/**
	 * Event times in seconds, already divided by 1024 from the sensor's 1/1024 s ticks.
	 */
	private float lastWheelTime = 0;
	private float lastCrankTime = 0;
	// -1 until the first measurement, which only sets the starting point.
	private long lastWheelRevs = -1;
	private long lastCrankRevs = -1;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	final void parseMeasurement()
	{
		Log.e("Ble Devices", "Getting CSC Measurement");
		byte[] bytes = measurementCharacteristic.getValue();
		
		// Bit 0 of the flags byte marks wheel data and bit 1 marks crank data; either, both or
		// neither may be present.
		boolean containsWheelRevs = (bytes[0] & 0x01) != 0;
		boolean containsCrankRevs = (bytes[0] & 0x02) != 0;
		long wheelRevolutions = 0;
		float lastWheelEventTime = 0;
		String logMessage = "";
		
		long crankRevolutions = 0;
		float lastCrankEventTime = 0;
		if (containsWheelRevs)
		{
			// The wheel count is a 32-bit value at offset 1, and the event time is a 16-bit value
			// at offset 5 in 1/1024 s units; for example, 2048 ticks becomes 2.0 s.
			wheelRevolutions = measurementCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
			lastWheelEventTime = measurementCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5)/1024f;
			logMessage += "\n ------ Wheel Revoultion Data: ------\n";
			logMessage += "\t\tCummulative Wheel revolutions: "+wheelRevolutions+"\n";
			logMessage += "\t\tLast Wheel Event Time:         "+lastWheelEventTime+" seconds\n";
		}
		
		if (containsCrankRevs)
		{
			// The crank data follows the wheel data, or the flags byte when there is none.
			int crankOffset = containsWheelRevs ? 7 : 1;
			crankRevolutions = measurementCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, crankOffset);
			lastCrankEventTime = measurementCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, crankOffset + 2)/1024f;
			logMessage += "\n ------ Crank Revoultion Data: ------\n";
			logMessage += "\t\tCummulative Crank revolutions: "+crankRevolutions+"\n";
			logMessage += "\t\tLast Crank Event Time:         "+lastCrankEventTime+" seconds\n";
		}
		
		
		if (containsWheelRevs)
		{
			// On the first sample lastWheelRevs is -1, so this difference is meaningless, but the
			// guard below skips it. When the counter wraps, for example from 4294967290 to 4, the
			// delta is -4294967286 plus 2^32, which is 10.
			long deltaRevolutions = wheelRevolutions - lastWheelRevs;
			
			if (wheelRevolutions < lastWheelRevs){
				deltaRevolutions += Math.pow(2, 32);
			}
			
			// The 16-bit tick counter wraps every 65536/1024 = 64 s, so a backwards step adds 64;
			// for example, from 63.5 s to 0.5 s gives -63 + 64 = 1.0 s.
			float deltaTime = lastWheelEventTime - this.lastWheelTime;
			if (lastWheelEventTime < this.lastWheelTime)
			{
				deltaTime += 64;
			}
			// A deltaTime of zero, from a repeated event time with no new revolution, is skipped
			// to avoid dividing by zero, and speed then keeps its previous value.
			if (this.lastWheelRevs >= 0 && deltaRevolutions >=0 && deltaTime>0)
			{
				// For example, 3 revolutions of a 2068 mm wheel in 1.0 s give 3*2068/1000 = 6.204
				// m/s.
				this.speed = (float)(deltaRevolutions*wheelPerimeter/(deltaTime*1000));
				Log.e("Ble Devices", "Speed:" + this.speed +" m/s");
			}
			
			// Stored even when no speed was computed, so the first sample becomes the baseline for
			// the next one.
			this.lastWheelRevs = wheelRevolutions;
			this.lastWheelTime = lastWheelEventTime;
		}
		
		if (containsCrankRevs)
		{
			// The crank count is only 16 bits, so it wraps at 2^16; for example, from 65534 to 1
			// gives -65533 + 65536 = 3.
			long deltaRevolutions = crankRevolutions - lastCrankRevs;
			if (crankRevolutions < lastCrankRevs)
			{
				deltaRevolutions += Math.pow(2, 16);
			}
			
			float deltaTime = lastCrankEventTime - this.lastCrankTime;
			if (lastCrankEventTime < this.lastCrankTime)
			{
				deltaTime += 64;
			}
			
			if (this.lastCrankRevs >= 0 && deltaRevolutions >=0 && deltaTime>0)
			{
				// Revolutions per minute; for example, 2 crank revolutions in 1.5 s give 2*60/1.5
				// = 80 rpm.
				this.cadence = deltaRevolutions*60f/deltaTime;
				Log.e("Ble Devices", "Cadence:" + this.cadence +" rpm");
			}
			
			this.lastCrankRevs = crankRevolutions;
			this.lastCrankTime = lastCrankEventTime;
		}
	}


	public CscSensor(SensorType type, BluetoothController device) {
		super(type,device);
	}
	
	/**
	 * Any value is accepted without checks and the method always returns true; the new perimeter
	 * only affects speeds computed from the next sample on.
	 */
	public boolean setWheelPerimeter(float perimeter){
		Log.e("Ble Devices", "Wheel perimeter setted to" + perimeter);
		this.wheelPerimeter = perimeter;
		return true;
	}
	
	/**
	 * A selector of 0 asks for cadence and 1 for speed. Any other selector, or a value that is not
	 * positive, returns -1. That includes the initial -1 and a computed 0 from a stopped wheel or
	 * crank.
	 */
	public float getSpeedOrCadence(int selectedMeasure)
	{
		switch (selectedMeasure)
		{
		case 0:
			if (cadence > 0) return cadence; 
			break;
		case 1:
			if (speed > 0) return speed;
			break;
		}
		
		return -1;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void disableNotifications()
	{
		// gatt is the base class connection; without it there is nothing to disable, so only a log
		// line is written.
		if (gatt != null)
		{
			disableCharacteristic(measurementCharacteristic, "mCSCCharacteristic");
		}
		else
		{
			Log.e("Ble Devices", "Disabling notification. CSC Gatt is null");
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void enableNotifications()
	{
		if (gatt != null)
		{
			// A failure to enable notifications disconnects, since the sensor would otherwise stay
			// connected without sending measurements.
			if(enableCharacteristic(measurementCharacteristic, "mCSCCharacteristic"))
			{
				Log.d("Ble Devices","ANCS mCSCCharacteristic notifications enabled");
			}
			else
			{
				Log.e("Ble Devices", "Enabling mCSCCharacteristic notification failed!");
				disconnect();
			}
		}
		else
		{
			Log.e("Ble Devices", "Notifications not enabled. CSC Gatt is null");
			disconnect();
		}
	}
	
	/**
	 * Returns true only when the measurement characteristic is found. A service without it causes
	 * a disconnect, while a null service only logs and returns false.
	 */
	@Override
	protected boolean findCharacteristic()
	{
		if (service != null)
		{
			Log.e("Ble Devices", "Getting CSC Measurement characteristic");
			measurementCharacteristic = service.getCharacteristic(cscMeasurement);
			
			if (measurementCharacteristic != null)
			{
				Log.e("Ble Devices", "CSC Measurement characteristic retrieved properly");
				return true;
			}
			else
			{
				Log.e("Ble Devices", "Could not find CSC Characteristic");
				disconnect();
			}
		}
		else
		{
			Log.e("Ble Devices", "CSC Characteristic failed. Service is null");
		}
		
		return false;
	}
}
