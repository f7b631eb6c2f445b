/*
 * Exercises AndroidUtilitiesBase, the helper the engine calls for phone facts, vibration,
 * contacts, the clipboard and camera or gallery images. Each test starts the activity through
 * Launched, calls the helper directly and reads results from Robolectric shadows and from the
 * engine's message list. Results of started activities are fed back with receiveResult. The
 * default locale is global, so it is saved in a field and restored after each test together with
 * stopping the launch.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.calvitec.common.AndroidUtilitiesBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	/**
	 * Captured when the test instance is built, before a test changes the default.
	 */
	final Locale locale = Locale.getDefault();

	@After
	public void end() {
		Locale.setDefault(locale);
		Launched.stop();
	}

	@Test
	public void phoneFactsVibrationContactsAndClipboard() throws Exception {
		// Set before the launch. The language code comes from this locale, while the country code
		// comes from the SIM's ISO code set below.
		Locale.setDefault(Locale.GERMANY);
		Robolectric.setupContentProvider(Launched.PhoneProvider.class, ContactsContract.AUTHORITY);
		TwoNavActivity activity = Launched.start();
		AndroidUtilitiesBase utilities = activity.utilities;
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");

		utilities.JNI_Vibrate(300);
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals("de", utilities.JNI_GetLanguageCode());
		assertEquals("de", utilities.JNI_GetCountryCode());
		// The decimal symbol follows the default locale at the time of the call: a comma for
		// Germany, then a dot once the US locale is set.
		assertEquals(',', utilities.JNI_GetDecimalSymbol());
		Locale.setDefault(Locale.US);
		assertEquals('.', utilities.JNI_GetDecimalSymbol());
		assertEquals(Build.VERSION.SDK_INT, utilities.JNI_GetAPILevel());
		// Contacts from the registered provider come back as name|number pairs, each ended by ';'.
		assertEquals("Ana|600111222;Bob|5551234;", utilities.JNI_GetContactsPhone());

		// The text passed to the first call is what the second call returns.
		utilities.JNI_GetTextBuf("41.40, 2.15");
		assertEquals("41.40, 2.15", utilities.JNI_SetTextBuf());
	}

	@Test
	public void theCameraIsAskedForThenCapturesAndTheResultReachesTheEngine() throws Exception {
		TwoNavActivity activity = Launched.start();
		ShadowActivity shadow = shadowOf(activity);
		File photo = new File(activity.getExternalCacheDir(), "waypoint.jpg");
		// Without the camera permission the call only requests it (request code 102): the
		// permission request is the one activity started, so the next one after it is null.
		activity.utilities.JNI_CaptureImage(photo.getPath());
		assertEquals(102, shadow.getLastRequestedPermission().requestCode);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
		assertEquals(null, shadow.getNextStartedActivity());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// With the permission granted, the capture intent's output is a content URI from the app's
		// file provider for the external cache, and a RESULT_OK posts imageCaptured with the
		// original file path.
		activity.utilities.JNI_CaptureImage(photo.getPath());
		Intent capture = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content://com.calvitec.twonavfull.provider/external_cache/waypoint.jpg", output.toString());
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 imageCaptured " + photo.getPath()));

		// The app can't write to its private data folder from the camera: the photo goes to the external cache.
		activity.utilities.JNI_CaptureImage("/data/data/com.calvitec.twonavfull/photo.jpg");
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
		// The private-folder path is replaced by a cameraPhoto file in the external cache;
		// getImagePath returns that new path and the engine receives the same one.
		assertTrue(activity.utilities.getImagePath().startsWith(activity.getExternalCacheDir().getPath() + "/cameraPhoto"));
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 imageCaptured " + activity.utilities.getImagePath()));
	}

	@Test
	public void aPickedImageReachesTheEngine() throws Exception {
		// Registering the provider under the media authority lets the picked URI resolve to a path
		// under /sdcard/Download.
		Robolectric.setupContentProvider(Launched.PhoneProvider.class, "media");
		TwoNavActivity activity = Launched.start();
		activity.utilities.JNI_ChooseImage();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/summit.jpg")));
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 imageChosen /sdcard/Download/summit.jpg"));
		activity.utilities.JNI_ChooseImage();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A cancelled pick posts imageChosen with an empty path.
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 imageChosen "));
		// A picked image whose provider gives no file path is handed on as a cancel.
		activity.utilities.JNI_ChooseImage();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.unknown/1")));
		// The cancel above and the unresolvable pick each posted the empty-path message, so it
		// appears twice.
		assertEquals(2, Collections.frequency(Launched.engineMessages(), "PostMessageString 1029 imageChosen "));
	}
}
