/*
 * Drives the location service through the engine's GPS callbacks and checks what the engine
 * receives. With fine-location permission and GPS on, switching the connection on makes the
 * activity ask for the service, which is then started by hand. A fix must arrive as one
 * UpdateLocation line, and a satellite status must arrive as the string the engine reads back.
 * After the connection is switched off and the service destroyed, neither changes. Without the
 * permission, a fix yields no UpdateLocation at all.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;

import com.calvitec.twonav.app.Launched;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	@After
	public void end() {
		Launched.stop();
	}

	/** Creates and starts the service as the platform does, before its client's connection is answered. */
	static LocationService startService(Intent start) {
		LocationService service = Robolectric.buildService(LocationService.class, start).get();
		// Robolectric's buildService only constructs the service, so onCreate and onStartCommand
		// are called here to have it running before any fix is simulated.
		service.onCreate();
		service.onStartCommand(start, 0, 1);
		Launched.idle();
		return service;
	}

	@Test
	public void gpsFixesAndSatellitesReachTheEngineWhileTheServiceRuns() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		assertTrue(jni.JNI_GPSConnectionCallBack(true));
		Launched.idle();
		// The callback does not start the service itself: the activity asks for it, and this reads
		// that request back.
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
		LocationService service = startService(start);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(1234567890L);
		fix.setLatitude(41.4);
		fix.setLongitude(2.15);
		fix.setAltitude(812);
		fix.setSpeed(5.5f);
		fix.setAccuracy(3f);
		shadowOf(locations).simulateLocation(fix);
		Launched.idle();
		// The time 1234567890 ms arrives as 1234567, so the engine gets it divided by 1000.
		// Latitude and longitude have six decimals, while speed, altitude and accuracy have two.
		// -1.00 fills the one field this fix sets no value for.
		assertTrue(Launched.engineMessages().contains("UpdateLocation 1234567 41.400000 2.150000 5.50 812.00 -1.00 3.00"));

		GnssStatus status = new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 32.5f, 45.8f, 180.2f, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 9f, 5f, 20f, false, false, false, false, 0, false, 0)
				.build();
		shadowOf(locations).simulateGnssStatus(status);
		Launched.idle();
		// Each satellite becomes id, elevation, azimuth, signal and a flag, padded to three digits
		// with fractions dropped, and ended by ';'. Satellite 7 with cn0 32.5, elevation 45.8 and
		// azimuth 180.2 gives 007,045,180,032,1. The flag is 1 where ephemeris, almanac and
		// used-in-fix are all set and 0 where none are.
		assertEquals("007,045,180,032,1;012,005,020,009,0;", jni.JNI_GetGpsTrama());

		jni.JNI_GPSConnectionCallBack(false);
		Launched.idle();
		assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		// The platform would call onDestroy after the stop. Calling it here lets the later fix and
		// the empty status show that a destroyed service forwards nothing: the satellite string
		// keeps its last value and only the first UpdateLocation is logged.
		service.onDestroy();
		shadowOf(locations).simulateLocation(fix);
		shadowOf(locations).simulateGnssStatus(new GnssStatus.Builder().build());
		Launched.idle();
		assertEquals("007,045,180,032,1;012,005,020,009,0;", jni.JNI_GetGpsTrama());
		assertEquals(1, Launched.engineLog().stream().filter(line -> line.startsWith("UpdateLocation")).count());
	}

	@Test
	public void withoutLocationPermissionNothingIsRequested() throws Exception {
		// No permission is granted here. The service is still asked for and started the same way,
		// yet the fix must not reach the engine.
		TwoNavActivity activity = Launched.start();
		Launched.jni(activity).JNI_GPSConnectionCallBack(true);
		Launched.idle();
		startService(shadowOf(activity).getNextStartedService());
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		shadowOf(locations).simulateLocation(fix);
		Launched.idle();
		assertTrue(Launched.engineLog().stream().noneMatch(line -> line.startsWith("UpdateLocation")));
	}
}
