/*
 * Robolectric tests that set device facts through shadows and read them back through the
 * activity's JNI callbacks. The facts cover display, time zone, telephony, settings, memory,
 * battery, audio, storage, permissions and location. Most tests call the callbacks directly;
 * private ones are reached by name through Launched.call. The @After hook restores the default
 * time zone, because a test changes it for the whole JVM, and then stops the activity.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * Captured when the test object is built, before any test changes it, so end() can put back
	 * the JVM-wide default.
	 */
	final TimeZone zone = TimeZone.getDefault();

	@After
	public void end() {
		TimeZone.setDefault(zone);
		Launched.stop();
	}

	@Test
	public void theEngineReadsTheDeviceFacts() throws Exception {
		// The display is set before start, so the activity finds these values when it launches.
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setWidth(1080);
		display.setHeight(2340);
		display.setDensityDpi(480);
		display.setXdpi(401f);
		display.setYdpi(402f);
		// GMT+02:00 is two hours ahead, which gives the 7200 seconds expected below (2 × 3600).
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		TwoNavActivity activity = Launched.start();
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperatorName("Movistar");
		shadowOf(telephony).setSimCountryIso("es");
		shadowOf(telephony).setLine1Number("+34600000000");
		// The id is stored after start, and the callback still returns it, so the id is read at
		// call time.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		TwoNavJNI jni = Launched.jni(activity);

		assertEquals("{\"AndroidId\": \"0123456789abcdef\"}", jni.JNI_GetMachineIdCallBack());
		assertEquals(Build.MODEL, jni.JNI_GetDevice());
		assertEquals(Build.VERSION.RELEASE, jni.JNI_GetOSVersion());
		assertEquals("com.calvitec.TwoNav", jni.JNI_GetPackageName());
		// The resolution is reported height first: width 1080 and height 2340 give "2340x1080".
		assertEquals("2340x1080", jni.JNI_GetResolution());
		assertEquals(480, jni.JNI_GetDensityDpi());
		assertEquals(401f, jni.JNI_getScreenDPIX(), 0);
		assertEquals(402f, jni.JNI_getScreenDPIY(), 0);
		assertEquals("Movistar", jni.JNI_GetCarrier());
		assertEquals("es", jni.JNI_GetMyPhoneCountry());
		assertEquals("+34600000000", jni.JNI_GetMyPhoneNumber());
		assertEquals(7200, jni.JNI_GetTimeOffsetCallBack(true));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 734003200L;
		// Memory info is set after launch, and the callback returns availMem unchanged in bytes:
		// 734003200.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(734003200L, jni.JNI_FreeMemory());

		// A battery broadcast with level 20 and status discharging makes the level callback return
		// 20 and the status callback 1, the same as the discharging rows of the table below.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		Launched.idle();
		assertEquals(20, jni.JNI_GetBatteryLevelCallBack());
		assertEquals(1, jni.JNI_GetBatteryStatusCallBack());

		// A successful language change also updates the locale in the activity resources'
		// configuration.
		assertTrue(jni.JNI_ChangeLanguage("es"));
		assertEquals("es", activity.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void aMachineIdShorterThanFiveIsSentEmpty() throws Exception {
		TwoNavActivity activity = Launched.start();
		// A four-character id comes back as an empty AndroidId value, and the JSON wrapper is
		// kept.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abcd");
		assertEquals("{\"AndroidId\": \"\"}", Launched.jni(activity).JNI_GetMachineIdCallBack());
	}

	@Test
	public void batteryStatusCodesFollowStatusAndLevel() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// Each row is status, level and expected code. Unknown gives 4, charging 3, full 0, not
		// charging 2, and the unlisted status -1 gives 5. Discharging gives 1 at levels 5 and 33
		// and 0 at level 34.
		int[][] statusLevelCode = {
				{BatteryManager.BATTERY_STATUS_UNKNOWN, 50, 4},
				{BatteryManager.BATTERY_STATUS_CHARGING, 50, 3},
				{BatteryManager.BATTERY_STATUS_FULL, 100, 0},
				{BatteryManager.BATTERY_STATUS_NOT_CHARGING, 4, 2},
				{BatteryManager.BATTERY_STATUS_DISCHARGING, 5, 1},
				{BatteryManager.BATTERY_STATUS_DISCHARGING, 33, 1},
				{BatteryManager.BATTERY_STATUS_DISCHARGING, 34, 0},
				{-1, 50, 5}};
		for (int[] row : statusLevelCode) {
			// The fields are written directly, with no broadcast, so each row tests only the
			// mapping from status and level to code.
			activity.batteryStatus = row[0];
			activity.batteryLevel = row[1];
			assertEquals("status " + row[0] + " level " + row[1], row[2], jni.JNI_GetBatteryStatusCallBack());
		}
	}

	@Test
	public void volumeIsReadSetAndSteppedOnTheMusicStream() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// With a maximum of 15, setting 9 is read back both from the callback and from the music
		// stream, and the step callback returns 7.
		shadowOf(activity.audioManager).setStreamMaxVolume(15);
		jni.JNI_SetMultimediaVolumeCallBack(9);
		assertEquals(9, jni.JNI_GetMultimediaVolumeCallBack());
		assertEquals(9, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(7, (int) (Integer) Launched.call(jni, "JNI_GetVolumeStep"));
	}

	@Test
	public void pathsComeFromTheDeviceStorage() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// The first external files dir is the main mount path; the SD path is the second entry if
		// one exists, or an empty string otherwise.
		File[] volumes = activity.getExternalFilesDirs(null);
		assertEquals(volumes[0].getAbsolutePath(), jni.JNI_GetExternalMountPath());
		assertTrue(volumes[0].isDirectory());
		assertEquals(volumes.length > 1 ? volumes[1].getAbsolutePath() : "", jni.JNI_GetExternalSDMountPath());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), jni.JNI_GetRootStoragePathDeprecated());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), jni.JNI_GetSystemDownloadsPath());
		assertEquals(activity.getCacheDir().getAbsolutePath(), jni.JNI_GetTempPath());
		// There is no logcat program on this host: nothing is stored, but the folder is made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is reported mounted before the call.
		assertEquals("", jni.JNI_StoreLogcat());
		assertTrue(new File(volumes[0], "TwoNavData").isDirectory());
	}

	@Test
	public void aMountedVolumeReachesTheEngine() throws Exception {
		TwoNavActivity activity = Launched.start();
		// A mount broadcast with a file URI becomes a storageChanged command; engineGot matches by
		// prefix, so any text after it is accepted.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/1234-ABCD")));
		Launched.idle();
		assertTrue(Launched.engineGot("PostMessageString 1029 storageChanged "));
	}

	@Test
	public void permissionsAreAskedWhenMissing() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		ShadowActivity shadow = shadowOf(activity);

		// With nothing granted, each ask returns false and leaves a permission request; contacts
		// uses request code 103, and the background-location check requests
		// ACCESS_BACKGROUND_LOCATION.
		assertEquals(false, Launched.call(jni, "JNI_AskUserForContactsPermission"));
		assertEquals(103, shadow.getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.READ_CONTACTS, shadow.getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(false, Launched.call(jni, "JNI_AskUserForPhonePermission"));
		assertEquals(Manifest.permission.READ_PHONE_NUMBERS, shadow.getLastRequestedPermission().requestedPermissions[0]);
		Launched.call(jni, "JNI_CheckBackgroundLocationPermission");
		assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadow.getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(false, Launched.call(jni, "JNI_CheckStoragePermission"));
		assertFalse(jni.JNI_IsLocationPermissionAllowed());

		// After contacts, storage and fine location are granted, these calls return true. The last
		// request is still the earlier background-location one, so asking for an already granted
		// permission raises no new request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		assertEquals(true, Launched.call(jni, "JNI_AskUserForContactsPermission"));
		assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadow.getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(true, Launched.call(jni, "JNI_CheckStoragePermission"));
		assertTrue(jni.JNI_IsLocationPermissionAllowed());
	}

	@Test
	public void locationSettingsOpenAndGpsStateIsRead() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		jni.JNI_OpenLocationSettings();
		// The started settings activity is read from the shadow's queue of started activities.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The GPS check follows the provider's enabled flag both ways.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(jni.JNI_IsGPSEnabledCallBack());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(jni.JNI_IsGPSEnabledCallBack());
	}
}
