/*
 * Checks that Google Play services is usable and, if it is, makes sure a messaging registration id
 * is stored. checkPlayServices takes the activity from CompeApplication's host, then reads any
 * cached id from SharedPreferences. If no valid id is found, it posts a RegisterStarter to the UI
 * thread, which starts a RegisterDeviceTask to register, hand the id to the host and store it with
 * the app version code. A stored id counts only while its saved version code equals the installed
 * one, so an upgrade triggers a new registration. checkPlayServices must run first, since it sets
 * the activity the other methods use.
 */
package com.calvitec.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmRegistrar {
	Activity activity = null;
	String registrationId;
	GoogleCloudMessaging gcm;

	public void checkPlayServices() {
		boolean ok = true;
		activity = CompeApplication.getHost().getActivity();
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtilLight.isUserRecoverableError(resultCode)) { // Google Play services was not available for
									// some reason.
									// resultCode holds the error code.
				if (GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(activity, resultCode))
					resultCode = 18;
				// 9000 is the request code under which the dialog's outcome is reported back to
				// the activity.
				GoogleApiAvailability.getInstance()
						.getErrorDialog(activity, resultCode, 9000, null).show();
			} else {
				Log.i("GCM_COMPE", "This device is not supported.");
				// Unrecoverable errors close the host activity.
				activity.finish();
			}
			ok = false;
		}

		if (ok) {
			gcm = GoogleCloudMessaging.getInstance(activity);
			// This local shadows the field; the fetched id is used only for the emptiness check.
			String registrationId = getRegistrationId(activity
					.getApplicationContext());

			if (registrationId.isEmpty()) {
				activity.runOnUiThread(new RegisterStarter(this));
			}
		} else {
			Log.i("GCM_COMPE", "No valid Google Play Services APK found.");
		}
	}

	/**
	 * Gets the current registration id for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration id, or empty string if the registration is not
	 *         complete.
	 */
	public String getRegistrationId(Context context) {

		final String REG_ID = "registration_id";
		final String APP_VERSION = "appVersion";

		String registrationId = "";
		String reason = "";

		// The preferences file is named after the activity's class, so a different host activity
		// class reads a separate store.
		SharedPreferences prefs = activity.getSharedPreferences(
				activity.getClass().getSimpleName(), Context.MODE_PRIVATE);

		registrationId = prefs.getString(REG_ID, "");
		if (registrationId.isEmpty()) {
			reason = "Registration not found.";
		} else {
			// Integer.MIN_VALUE as the default makes a missing version read as a mismatch. For
			// example, a stored 12 against an installed 13 returns "" and logs the version change.
			int registeredVersion = prefs.getInt(APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);

			if (registeredVersion == currentVersion) {
				return registrationId;
			} else {
				reason = "App version changed.";
			}
		}

		Log.i("GCM_COMPE", reason);

		return "";
	}

	protected void storeRegistrationId(Context context, String registrationId) {
		final String REG_ID = "registration_id";
		final String APP_VERSION = "appVersion";

		SharedPreferences prefs = activity.getSharedPreferences(
				activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		Log.i("GCM_COMPE", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REG_ID, registrationId);
		editor.putInt(APP_VERSION, appVersion);
		// commit writes synchronously; it runs from the background registration task.
		editor.commit();
	}

	protected static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package is rethrown as an unchecked exception.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	protected void saveRegistrationIdToHost(String registrationId) {
		CompeApplication.getHost().saveRegistrationId(registrationId);
	}

	protected void registerInBackground() {
		// Nulls are passed because doInBackground reads no parameters.
		new RegisterDeviceTask(this).execute(null, null, null);
	}
}
