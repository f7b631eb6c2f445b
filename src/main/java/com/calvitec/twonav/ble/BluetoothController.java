/*
 * A process-wide Bluetooth hub. It is a lazily created singleton holding the default adapter and a
 * handler. It also holds one heart-rate client and one CSC client, both created only when the
 * device reports BLE support. It registers a BluetoothEventReceiver on the activity for adapter,
 * device, bond and app-notification events. That receiver fills the static foundDevices list, and
 * describeFoundDevices serialises it. stopSensors disconnects the sensors, unregisters the
 * receivers and clears the singleton, so the next getInstance builds a fresh controller against
 * whatever activity it is given.
 */
package com.calvitec.twonav.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Main class for BLE Connections handling
 */
public class BluetoothController {
	
	/**
	 * Singleton instance
	 */
	private static BluetoothController instance;
	/**
	 * TwoNav Activity reference
	 */
	private TwoNavActivity activity;
	
	/**
	 * Bluetooth Adapter
	 */
	private BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Devices found during discovery
	 */
	public static ArrayList foundDevices = new ArrayList();
	
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it posts to the
	 * looper of the thread that first called getInstance.
	 */
	private Handler handler = null;
	private BluetoothEventReceiver receiver;
	/**
	 * Starts false for each new instance, and the constructor sets it true once the event receiver
	 * is registered.
	 */
	private boolean receiverRegistered = false;
	
	/**
	 * Heart Rate Sensor
	 */
	public HeartRateClient heartRateSensor = null;
	
	/**
	 * Csc Sensor
	 */
	public CscSensor cadenceSensor = null;
	
	/**
	 * Device Bluetooth LE support
	 */
	public boolean bleSupported = false;
	
	/**
	 * Starts with zero permits, so any acquire blocks until some matching release has been made.
	 */
	public Semaphore lock = new Semaphore(0);
	
	/**
	 * Sensor Device
	 */
	public BleSensorBase sensorDevice;
	
	/**
	 * Singleton getInstance
	 */
	public static BluetoothController getInstance(TwoNavActivity activity)
	{
		// The activity argument only matters on the first call; later calls return the existing
		// controller whatever activity they pass, until stopSensors clears it.
		if (BluetoothController.instance == null)
			BluetoothController.instance = new BluetoothController(activity);
		
		return BluetoothController.instance;
	}
	
	private BluetoothController(TwoNavActivity activity)
	{
		BluetoothController.instance = this;
		this.activity = activity;
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		handler = new Handler();

		// This flag decides whether the two sensor clients exist; without BLE both stay null, and
		// getSensor returns null for every type.
		this.bleSupported = this.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		// Check device BLE support
		if (this.bleSupported){
			heartRateSensor = new HeartRateClient(SensorType.HEART_RATE,this);
			cadenceSensor = new CscSensor(SensorType.CADENCE_AND_CYCLING_SPEED,this);
		}
		
		if (!receiverRegistered){
			receiver = new BluetoothEventReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);				
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			// Besides the system Bluetooth actions, the filter takes the app's own notification
			// broadcast, which the receiver serialises into a command.
			filter.addAction("TN_NOTIFICATIONS_EVENTS");
			this.activity.registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}
	
	/**
	 * Each sensor is disconnected before its own receiver is unregistered, and its field is
	 * nulled. A second call finds the fields null and only clears the singleton.
	 */
	public void stopSensors(){
		if (heartRateSensor != null){
			heartRateSensor.disconnect();
			this.activity.unregisterReceiver(heartRateSensor.receiver);
			heartRateSensor = null;
		}
		
		if (cadenceSensor != null){
			cadenceSensor.disconnect();
			this.activity.unregisterReceiver(cadenceSensor.receiver);
			cadenceSensor = null;
		}
		
		if (receiver != null){
			this.activity.unregisterReceiver(receiver);
			receiver = null;
		}
		// The next activity gets a controller of its own.
		instance = null;
	}
	
	/**
	 * Produces "name|address;" so several entries can be concatenated and split on ';' and '|'. A
	 * null device yields an empty string, and a device with no name yields "null|" followed by its
	 * address.
	 */
	public static String describeDevice(BluetoothDevice device)
	{
		if (device != null)
			return device.getName()+"|"+device.getAddress()+";";
		else
			return "";
	}
	
	/**
	 * Unknown sensor types return null, as does any type when BLE is unsupported or after
	 * stopSensors has nulled the sensor fields.
	 */
	public BleSensorClient getSensor(int sensorType)
	{
		SensorType sensor = BleSensorClient.toSensorType(sensorType);
		
		// Heart rate sensor for the first sensor type, CSC sensor for the next three
		switch (sensor)
		{
		case HEART_RATE:
			return this.heartRateSensor;
		case CADENCE_AND_CYCLING_SPEED:
		case CADENCE:
		case CYCLING_SPEED:
			return this.cadenceSensor;
		default:
			return null;
		}
	}

	/**
	 * The pin is sent as its decimal digits; for example, 1234 becomes the four bytes "1234".
	 * Pairing is confirmed only when setPin reports success. UTF-8 is always supported on Java, so
	 * the catch branch is not expected to run.
	 */
	public void setPairingPin(BluetoothDevice device, int pin){
		byte[] pinBytes;
			try {
				pinBytes = (""+pin).getBytes("UTF-8");
			} catch (UnsupportedEncodingException ex) {
				Log.e("LDU BTS", "Error getting the pin");
				pinBytes = null;
			}
			Log.d("LDU BTS", "Try to set the PIN");

			if (device.setPin(pinBytes)){
				Log.d("LDU BTS", "Success to add the PIN.");
				device.setPairingConfirmation(true);
			}
	}
	
	/**
	 * Devices are appended in discovery order; an empty list gives an empty string.
	 */
	public String describeFoundDevices()
	{
		String descriptedFoundDevices = "";
		
		for (Object object : foundDevices) {
			descriptedFoundDevices += describeDevice((BluetoothDevice)object);
		}
		
		return descriptedFoundDevices;
	}


	public BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}

	public TwoNavActivity getActivity() {
		return activity;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * When Bluetooth is off this returns false at once and asks the system to enable it. The
	 * user's answer arrives later in the activity's onActivityResult with request code 300; this
	 * method does not wait for it.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public boolean isBluetoothEnabled() 
	{
		
		Log.e("LDU BT", "Checking if BT is enabled");
		if (this.bluetoothAdapter.isEnabled())
		{
			Log.e("LDU BT", "BT is enabled");
			return true;
		}
		else 
		{				
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			this.activity.startActivityForResult(enableBtIntent, 300); 
		}
		return false;
	}
	
}
