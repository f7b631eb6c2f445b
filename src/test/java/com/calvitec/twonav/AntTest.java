/*
 * Robolectric tests of the ANT+ path from the engine's JNI calls to the sensor manager. Each test
 * starts the activity through Launched, drives scans and connections with JNI_ calls, feeds
 * readings straight into the plug-in's receivers, and checks the values from JNI_GetANTValue and
 * the status strings posted to the engine. Receivers post their readings to the UI thread, so
 * Launched.idle is called before values are read back. Whether the plug-in is present depends on
 * installPlugin, which the third test leaves out.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.calvitec.twonav.app.Launched;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;
import com.dsi.ant.plugins.antplus.pcc.g1.b_2;
import com.dsi.ant.plugins.antplus.pcc.g1.c;
import com.dsi.ant.plugins.antplus.pcc.l;
import com.dsi.ant.plugins.antplus.pcc.n0;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class AntTest {
	@After
	public void end() {
		// Runs after every test to stop what Launched.start began.
		Launched.stop();
	}

	static void installPlugin() {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.dsi.ant.plugins.antplus";
		plugin.versionCode = 30000;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
	}

	/** Asks for a sensor and lets the plug-in answer. */
	static void connect(TwoNavJNI jni, int sensorType, int deviceNumber) {
		jni.JNI_ConnectANTDevice(sensorType, deviceNumber, false);
		// The connect request is posted, so idling lets it run and the plug-in answer.
		Launched.idle();
	}

	@Test
	public void antSensorsAreFoundConnectedReadAndDisconnected() throws Exception {
		installPlugin();
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		AntSensorManager ant = activity.antSensorManager;
		assertTrue(jni.JNI_IsANTPlus());

		assertTrue(jni.JNI_ScanANTDevices(0));
		Launched.idle();
		// Scan type 0 gives a search for heart-rate devices only.
		assertEquals(EnumSet.of(c.HEARTRATE), ant.scanner.deviceTypes);
		ant.scanner.resultReceiver.a(new MultiDeviceSearch.MultiDeviceSearchResult(12345, c.HEARTRATE, "HRM"));
		// One result, device 12345 of type HEARTRATE, is listed as device number, a bar, engine
		// type 0 and a semicolon; the scanner is closed after that single result.
		assertEquals("12345|0;", jni.JNI_GetANTScannedDevices());
		assertTrue(ant.scanner.closed);

		connect(jni, 0, 12345);
		// Status 1 with result code 0 is the success message for sensor type 0.
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 updateANTServiceStatus /sensorType=0 /sensorStatus=1 /requestAccesResultCode=0 /deviceId=12345"));
		ant.heartRateController.heartRateReceiver.a(0, null, 72, 10, BigDecimal.ONE, n0.LIVE_DATA);
		connect(jni, 1, 222);
		ant.cadenceController.cadenceReceiver.a(0, null, new BigDecimal("85.5"));
		connect(jni, 2, 333);
		ant.speedController.speedReceiver.a(0, null, new BigDecimal("8.25"));
		connect(jni, 4, 444);
		com.dsi.ant.plugins.antplus.pcc.v power = ant.powerController;
		power.calculatedPowerReceiver.a(0, null, l.POWER_ONLY_DATA, new BigDecimal("250"));
		power.torqueEffectivenessReceiver.a(0, null, new BigDecimal("70"), new BigDecimal("72"));
		power.pedalSmoothnessReceiver.a(0, null, new BigDecimal("20"), new BigDecimal("22"));
		power.instantaneousCadenceReceiver.a(0, null, l.CRANK_DATA, 90);
		power.pedalPowerBalanceReceiver.a(0, null, 51);
		power.rawPowerOnlyDataReceiver.a(0, null, 3, 260, 12000);
		power.calculatedCrankCadenceReceiver.a(0, null, l.CRANK_DATA, new BigDecimal("91"));
		Launched.idle();

		// The speed receiver holds a wheel circumference of 2.068.
		assertEquals(2.068, ant.speedController.speedReceiver.wheelCircumference.doubleValue(), 1e-6);
		// Each index is a value code: 0 heart rate, 1 cadence, 2 speed, 3 to 9 the power meter's
		// readings in the order fed above, 10 and 11 the raw receiver's last and middle numbers,
		// 12 crank cadence; code 13 has no reading and gives -1.
		float[] expected = {72, 85.5f, 8.25f, 250, 70, 72, 20, 22, 90, 51, 12000, 260, 91, -1};
		for (int code = 0; code < expected.length; code++)
			assertEquals("value " + code, expected[code], jni.JNI_GetANTValue(code), 1e-4);

		assertTrue(jni.JNI_DisconnectANTDevice(1));
		// Disconnecting type 1 sets its code 1 back to -1 and drops the cadence receiver.
		assertEquals(-1, jni.JNI_GetANTValue(1), 0);
		assertNull(ant.cadenceController.cadenceReceiver);
		assertTrue(jni.JNI_DisconnectANTDevice(4));
		// Disconnecting the power meter (type 4) resets its readings too, for example code 3 to
		// -1.
		assertEquals(-1, jni.JNI_GetANTValue(3), 0);
	}

	@Test
	public void aDeadSensorIsReportedAndForgotten() throws Exception {
		installPlugin();
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		AntSensorManager ant = activity.antSensorManager;
		connect(jni, 0, 12345);
		ant.heartRateController.stateReceiver.a(b_2.TRACKING);
		Launched.idle();
		assertEquals(12345, ant.heartRateDeviceId);
		ant.heartRateController.stateReceiver.a(b_2.DEAD);
		// The expected text has no space between /sensorType=0 and /sensorStatus and must match
		// exactly as written.
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 updateANTServiceStatus /sensorType=0/sensorStatus=0 /deviceId=12345"));
		Launched.idle();
		assertEquals(-1, ant.heartRateDeviceId);
		assertNull(ant.heartRateController);

		// A speed sensor keeps its controller while it searches, and is forgotten once dead.
		connect(jni, 2, 333);
		com.dsi.ant.plugins.antplus.pccbase.e speedState = ant.speedController.stateReceiver;
		speedState.a(b_2.SEARCHING);
		Launched.idle();
		speedState.a(b_2.DEAD);
		// The dead message for a speed sensor also carries /isCombo=false.
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 updateANTServiceStatus /sensorType=2/sensorStatus=0 /isCombo=false /deviceId=333"));
		Launched.idle();
		assertEquals(-1, ant.speedDeviceId);
		assertNull(ant.speedController);
	}

	@Test
	public void withoutThePlugInAntIsUnavailableAndAccessFails() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		assertFalse(jni.JNI_IsANTPlus());
		connect(jni, 0, 12345);
		// Without the plug-in, status 0 and result code 4 are reported; the heart-rate controller
		// exists but has no receiver, so code 0 reads -1.
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 updateANTServiceStatus /sensorType=0 /sensorStatus=0 /requestAccesResultCode=4 /deviceId=12345"));
		assertNull(activity.antSensorManager.heartRateController.heartRateReceiver);
		assertEquals(-1, jni.JNI_GetANTValue(0), 0);
	}
}
