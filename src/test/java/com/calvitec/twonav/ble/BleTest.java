/*
 * Drives the Bluetooth LE sensor clients through TwoNavJNI under Robolectric: scanning,
 * connecting, reading heart rate, cadence and speed values, and reacting to adapter and device
 * broadcasts. Device traffic is simulated by calling the GATT callback the client registered, in
 * the order a device would give it: connection state, service discovery, then characteristic
 * changes. Values come back through JNI_BLE_GetValue by index, as the tests use it: 0 heart rate,
 * 1 cadence, 2 speed, with -1 before any value.
 */
package com.calvitec.twonav.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calvitec.twonav.app.Launched;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleTest {
	static final String ADDRESS = "00:11:22:33:AA:BB";
	TwoNavActivity activity;
	TwoNavJNI jni;
	BluetoothAdapter adapter;

	@Before
	public void start() throws Exception {
		// The LE feature and the enabled adapter are set up before the launch, so the activity
		// starts with them in place.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		activity = Launched.start();
		jni = Launched.jni(activity);
	}

	@After
	public void end() {
		Launched.stop();
	}

	/** Connects a sensor and lets its device offer a service with one notifying characteristic. */
	BluetoothGattCharacteristic connect(BleSensorClient sensor, int kind, UUID serviceUuid, UUID characteristicUuid) throws Exception {
		// The kind number selects the client (0 heart rate, 1 cadence sensor, as used below). The
		// characteristic gets the client config descriptor so the client can switch on
		// notifications. Then the callback is driven to connected and to services discovered.
		assertEquals(true, Launched.call(jni, "JNI_BLE_Connect", ADDRESS, kind));
		BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		characteristic.addDescriptor(new BluetoothGattDescriptor(BleSensorClient.CLIENT_CONFIG_UUID, 0));
		service.addCharacteristic(characteristic);
		shadowOf(sensor.gatt).addDiscoverableService(service);
		BluetoothGattCallback callback = shadowOf(sensor.gatt).getGattCallback();
		callback.onConnectionStateChange(sensor.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothAdapter.STATE_CONNECTED);
		callback.onServicesDiscovered(sensor.gatt, BluetoothGatt.GATT_SUCCESS);
		return characteristic;
	}

	static void notify(BleSensorClient sensor, BluetoothGattCharacteristic characteristic, byte... value) {
		// The raw bytes are set and onCharacteristicChanged fires, as a device notification would.
		characteristic.setValue(value);
		shadowOf(sensor.gatt).getGattCallback().onCharacteristicChanged(sensor.gatt, characteristic);
	}

	@Test
	public void aHeartRateSensorIsFoundConnectedReadAndDisconnected() throws Exception {
		assertEquals(true, Launched.call(jni, "JNI_BLE_IsAvailable"));
		assertTrue(jni.JNI_BLE_Scan(0));
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("HRM-Pro");
		// Every registered scan callback sees the same device twice with different RSSI, yet the
		// list holds one name|address; entry, so repeats are merged.
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			callback.onLeScan(device, -60, new byte[0]);
			callback.onLeScan(device, -61, new byte[0]);
		}
		assertEquals("HRM-Pro|00:11:22:33:AA:BB;", jni.JNI_BLE_GetScannedDevices());

		HeartRateClient sensor = activity.bluetoothController.heartRateSensor;
		BluetoothGattCharacteristic measurement = connect(sensor, 0, HeartRateClient.HEART_RATE_SERVICE_UUID, UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 updateBleServiceStatus /BLEService=0 /serviceStatus=1 /deviceAddress=" + ADDRESS));
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 updateBleServiceStatus /BLEService=0 /serviceStatus=2 /deviceAddress=" + ADDRESS));
		// -1 means no measurement yet.
		assertEquals(-1, (Float) Launched.call(jni, "JNI_BLE_GetValue", 0), 0);
		// Flags 0x00 mean an 8-bit value: 72.
		notify(sensor, measurement, (byte) 0x00, (byte) 72);
		assertEquals(72f, (Float) Launched.call(jni, "JNI_BLE_GetValue", 0), 0);
		// Flags 0x01 mean a 16-bit little-endian value: 0x2C + 0x01 * 256 = 44 + 256 = 300.
		notify(sensor, measurement, (byte) 0x01, (byte) 0x2C, (byte) 0x01);
		assertEquals(300f, (Float) Launched.call(jni, "JNI_BLE_GetValue", 0), 0);

		// Disconnecting posts status 0 and drops the client's gatt reference.
		assertEquals(true, Launched.call(jni, "JNI_BLE_Disconnect", 0));
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 updateBleServiceStatus /BLEService=0 /serviceStatus=0 /deviceAddress=" + ADDRESS));
		assertNull(sensor.gatt);

		// With Bluetooth off no connection is tried.
		shadowOf(adapter).setEnabled(false);
		// With the adapter off, the connect call returns false.
		assertEquals(false, Launched.call(jni, "JNI_BLE_Connect", ADDRESS, 0));
	}

	/** A CSC measurement with wheel and crank data: revolutions and event times in 1/1024 s. */
	static byte[] csc(long wheelRevolutions, int wheelTime, int crankRevolutions, int crankTime) {
		// Flags 0x03 say wheel and crank data both follow. Wheel revolutions take 32 bits and the
		// other fields 16, all little-endian; for example 63 * 1024 = 64512 = 0xFC00 gives the
		// bytes 0x00, 0xFC.
		return new byte[]{0x03,
				(byte) wheelRevolutions, (byte) (wheelRevolutions >> 8), (byte) (wheelRevolutions >> 16), (byte) (wheelRevolutions >> 24),
				(byte) wheelTime, (byte) (wheelTime >> 8),
				(byte) crankRevolutions, (byte) (crankRevolutions >> 8),
				(byte) crankTime, (byte) (crankTime >> 8)};
	}

	@Test
	public void speedAndCadenceComeFromRevolutionsAcrossWrapAround() throws Exception {
		CscSensor sensor = activity.bluetoothController.cadenceSensor;
		BluetoothGattCharacteristic measurement = connect(sensor, 1, CscSensor.cscService, UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb"));
		// Wheel at 1000 turns at 62 s, crank at 65534 at 63 s.
		notify(sensor, measurement, csc(1000, 62 * 1024, 65534, 63 * 1024));
		// The first measurement is only the starting point.
		assertEquals(-1, (Float) Launched.call(jni, "JNI_BLE_GetValue", 2), 0);
		assertEquals(-1, (Float) Launched.call(jni, "JNI_BLE_GetValue", 1), 0);
		// One second later: 2 wheel turns of 2068 mm, and the crank counter wraps from 65534 to 0 (2 turns).
		notify(sensor, measurement, csc(1002, 63 * 1024, 0, 0));
		// Speed: 2 turns × 2068 mm (the wheel in use before SetWheel) in 1 s is 4136 mm/s, read as
		// 4.136. Cadence: the crank time also wraps, from 64512 to 0, so (65536 − 64512) / 1024 =
		// 1 s, and 2 turns in 1 s is 120 per minute.
		assertEquals(4.136f, (Float) Launched.call(jni, "JNI_BLE_GetValue", 2), 1e-4);
		assertEquals(120f, (Float) Launched.call(jni, "JNI_BLE_GetValue", 1), 1e-4);
		// The wheel time wraps from 63 s to 0.5 s: 1.5 s for 3 turns of a 2100 mm wheel.
		assertEquals(true, Launched.call(jni, "JNI_BLE_SetWheel", 2100f));
		// Speed: (512 + 65536 − 64512) / 1024 = 1.5 s, and 3 × 2100 mm = 6300 mm, giving 4200
		// mm/s, read as 4.2. Cadence: 1 turn in (1024 − 0) / 1024 = 1 s is 60.
		notify(sensor, measurement, csc(1005, 512, 1, 1024));
		assertEquals(4.2f, (Float) Launched.call(jni, "JNI_BLE_GetValue", 2), 1e-4);
		assertEquals(60f, (Float) Launched.call(jni, "JNI_BLE_GetValue", 1), 1e-4);
		// A cadence-only measurement: the crank data follows the flags, 2 turns in 1 s.
		notify(sensor, measurement, (byte) 0x02, (byte) 3, (byte) 0, (byte) 0, (byte) 8);
		assertEquals(120f, (Float) Launched.call(jni, "JNI_BLE_GetValue", 1), 1e-4);
		assertEquals(4.2f, (Float) Launched.call(jni, "JNI_BLE_GetValue", 2), 1e-4);
	}

	@Test
	public void bluetoothEventsReachTheEngineAndTheSensors() throws Exception {
		// Both states are sent before the looper runs. Each reaches the engine as
		// BluetoothAdapterStateChanged 1 or 0, and turning on also sends the app a BLUETOOTH_ON
		// broadcast.
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		Launched.idle();
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 BluetoothAdapterStateChanged 1"));
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 BluetoothAdapterStateChanged 0"));
		assertTrue(broadcastSent("BLUETOOTH_ON"));

		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		// A bond change for a bonded LE device leaves the heart-rate client's semaphore with one
		// permit available.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Launched.idle();
		assertEquals(1, activity.bluetoothController.heartRateSensor.semaphore.availablePermits());

		// A pairing request's key reaches the engine inside an openModalPopup message.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 123456));
		Launched.idle();
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 openModalPopup Passkey to be used in phone 123456"));

		// An ACL disconnect makes the app broadcast CLOSE_BLUETOOTH_SOCKETS.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Launched.idle();
		assertTrue(broadcastSent("CLOSE_BLUETOOTH_SOCKETS"));

		// Turning off asks the connected sensors to close.
		HeartRateClient sensor = activity.bluetoothController.heartRateSensor;
		connect(sensor, 0, HeartRateClient.HEART_RATE_SERVICE_UUID, UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));
		// The turning-off state is enough: once the looper runs, the connected client's gatt
		// reference is null.
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
		Launched.idle();
		assertNull(sensor.gatt);
	}

	static boolean broadcastSent(String action) {
		// Looks through every broadcast the application has sent during this test for the given
		// action.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}
}
