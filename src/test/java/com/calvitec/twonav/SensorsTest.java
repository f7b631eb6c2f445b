/*
 * Checks two things. First, phone sensor readings reach the engine's getters converted to the
 * engine's units, and absent sensors answer false and -1. Second, stopping the activity releases
 * what it started: sensor listeners, the sound player thread, the BLE connection, and the
 * receivers for notification events and for closing GATT clients. A second start must have a
 * bluetooth controller bound to the new activity and must receive adapter state broadcasts again.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.calvitec.twonav.app.Launched;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
	@After
	public void end() {
		Launched.stop();
	}

	@Test
	public void phoneSensorReadingsReachTheEngineInItsUnits() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		int[] types = {Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_RELATIVE_HUMIDITY};
		float[] readings = {1013.25f, 20f, 5f, 55f};
		Sensor[] added = new Sensor[types.length];
		// The sensors are added before start so the activity finds them when it looks for sensors
		// at startup.
		for (int i = 0; i < types.length; i++) {
			added[i] = ShadowSensor.newInstance(types[i]);
			shadowOf(sensors).addSensor(added[i]);
		}
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// Each event carries one value and goes only to the listeners of its own sensor.
		for (int i = 0; i < types.length; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(added[i]).setValues(new float[]{readings[i]}).build(), added[i]);

		assertEquals(true, Launched.call(jni, "JNI_HasSensorValue", Sensor.TYPE_PRESSURE));
		// Conversions, traced from the readings: pressure 1013.25 becomes 101325 (times 100),
		// temperature 20 becomes 293.15 (plus 273.15), and proximity 5 becomes 0.05 (divided by
		// 100). Humidity 55 passes unchanged.
		assertEquals(101325f, (Float) Launched.call(jni, "JNI_GetSensorValue", Sensor.TYPE_PRESSURE), 0.01f);
		assertEquals(293.15f, (Float) Launched.call(jni, "JNI_GetSensorValue", Sensor.TYPE_AMBIENT_TEMPERATURE), 0.01f);
		assertEquals(0.05f, (Float) Launched.call(jni, "JNI_GetSensorValue", Sensor.TYPE_PROXIMITY), 0.0001f);
		assertEquals(55f, (Float) Launched.call(jni, "JNI_GetSensorValue", Sensor.TYPE_RELATIVE_HUMIDITY), 0.01f);
		// No light sensor on this phone.
		assertEquals(false, Launched.call(jni, "JNI_HasSensorValue", Sensor.TYPE_LIGHT));
		// A sensor without a value answers -1.
		assertEquals(-1f, (Float) Launched.call(jni, "JNI_GetSensorValue", Sensor.TYPE_LIGHT), 0);
	}

	@Test
	public void destroyReleasesWhatTheActivityStartedAndARelaunchGetsItsOwnBluetoothEvents() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
		// BLE is reported as supported and the adapter as enabled, so JNI_BLE_Connect can return
		// true for a device taken from Robolectric's adapter.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
		TwoNavActivity activity = Launched.start();
		assertEquals(true, Launched.call(Launched.jni(activity), "JNI_BLE_Connect", device.getAddress(), 0));
		// The player thread is held before stop, since after stop this reference is the only way
		// to see whether it ends.
		Thread player = activity.soundPlayer.playerThread;

		// After stop, no sensor listener may remain, and the player thread must end within 5
		// seconds. The engine must also get BLE service status 0 for the connected address, and
		// neither receiver may stay registered.
		Launched.stop();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		player.join(5000);
		assertFalse(player.isAlive());
		assertTrue(Launched.engineGot("PostMessageString 1029 updateBleServiceStatus /BLEService=0 /serviceStatus=0 /deviceAddress=" + device.getAddress()));
		Intent event = new Intent("TN_NOTIFICATIONS_EVENTS");
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(event));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("CLOSE_BLE_GATT_CLIENTS")));

		// The relaunch builds a new activity. Its bluetooth controller must point to that
		// activity, not to the stopped one, and the notification-events receiver is registered
		// again.
		activity = Launched.start();
		assertSame(activity, activity.bluetoothController.getActivity());
		// STATE_ON reaches the engine as BluetoothAdapterStateChanged 1.
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		Launched.idle();
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 BluetoothAdapterStateChanged 1"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(event));
	}
}
