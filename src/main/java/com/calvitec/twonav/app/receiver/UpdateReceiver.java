/*
 * Relays app and ROM update broadcasts to the shared base activity. The six actions form two
 * parallel families. An "available" action carries version number, version name, URL, file size
 * and file name. An "update" action carries number, name and file. An "error" action carries no
 * extras. Each branch reads its extras, logs each value at debug level, then calls the matching
 * notify method inside a try block that logs failures as warnings. The action strings are compared
 * exactly, so branch order does not matter.
 */
package com.calvitec.twonav.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavBaseActivity;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// A null action fails every comparison because the constant is on the left, so such an
		// intent is ignored.
		if ("com.calvitec.twonav.app.TwoNav.appupdateavailable".equals(intent.getAction()))
		{
			Log.i(UpdateReceiver.class.getName(), "New APP version");

			// The extras are read before the try block, so only the notify call is guarded.
			// Bundle.getInt gives 0 for a missing key and getString gives null, and those defaults
			// are passed on unchanged.
			int versionNumber = intent.getExtras().getInt("VersionNumber");
			Log.d(UpdateReceiver.class.getName(), "VersionNumber: " + versionNumber);
			String versionName = intent.getExtras().getString("VersionName");
			Log.d(UpdateReceiver.class.getName(), "VersionName: " + versionName);
			String versionUrl = intent.getExtras().getString("Url");
			Log.d(UpdateReceiver.class.getName(), "Url: " + versionUrl);
			int fileSize = intent.getExtras().getInt("FileSize");
			Log.d(UpdateReceiver.class.getName(), "FileSize: " + fileSize);
			String fileName = intent.getExtras().getString("File");
			Log.d(UpdateReceiver.class.getName(), "File: " + fileName);

			// Failure here is logged as a warning and dropped; the broadcast is not retried or
			// re-queued.
			try {
				TwoNavBaseActivity.getInstance().notifyAppUpdateAvailable(
					versionNumber, 
					versionName, 
					versionUrl, 
					fileSize, 
					fileName
					);
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(), "Could not notify TwoNav update available to activity", e);
			}
		}
		// New Version of TwoNav App
		else if ("com.calvitec.twonav.app.TwoNav.appupdate".equals(intent.getAction()))
		{
			Log.i(UpdateReceiver.class.getName(), "New APP version");

			int versionNumber = intent.getExtras().getInt("VersionNumber");
			Log.d(UpdateReceiver.class.getName(), "VersionNumber: " + versionNumber);
			String versionName = intent.getExtras().getString("VersionName");
			Log.d(UpdateReceiver.class.getName(), "VersionName: " + versionName);
			String fileName = intent.getExtras().getString("File");
			Log.d(UpdateReceiver.class.getName(), "File: " + fileName);

			try {
				TwoNavBaseActivity.getInstance().notifyAppUpdate(
					versionNumber, 
					versionName, 
					fileName
					);
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(), "Could not notify TwoNav update to activity", e);
			}
		}
		// App Update Download error
		else if ("com.calvitec.twonav.app.TwoNav.appupdateerror".equals(intent.getAction()))
		{
			Log.i(UpdateReceiver.class.getName(), "APP Update download error");

			try {
				TwoNavBaseActivity.getInstance().notifyAppUpdateError();
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(), "Could not notify TwoNav update error to activity", e);
			}
		}
		// New Version of ROM
		else if ("com.calvitec.twonav.app.TwoNav.romupdateavailable".equals(intent.getAction()))
		{
			Log.i(UpdateReceiver.class.getName(), "New ROM version");

			int versionNumber = intent.getExtras().getInt("VersionNumber");
			Log.d(UpdateReceiver.class.getName(), "VersionNumber: " + versionNumber);
			String versionName = intent.getExtras().getString("VersionName");
			Log.d(UpdateReceiver.class.getName(), "VersionName: " + versionName);
			String versionUrl = intent.getExtras().getString("Url");
			Log.d(UpdateReceiver.class.getName(), "Url: " + versionUrl);
			int fileSize = intent.getExtras().getInt("FileSize");
			Log.d(UpdateReceiver.class.getName(), "FileSize: " + fileSize);
			String fileName = intent.getExtras().getString("File");
			Log.d(UpdateReceiver.class.getName(), "File: " + fileName);

			try {
				TwoNavBaseActivity.getInstance().notifyRomUpdateAvailable(
					versionNumber, 
					versionName, 
					versionUrl, 
					fileSize, 
					fileName
					);
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(), "Could not notify ROM update available to activity", e);
			}
		}
		else if ("com.calvitec.twonav.app.TwoNav.romupdate".equals(intent.getAction()))
		{
			Log.i(UpdateReceiver.class.getName(), "New ROM version");

			int versionNumber = intent.getExtras().getInt("VersionNumber");
			Log.d(UpdateReceiver.class.getName(), "VersionNumber: " + versionNumber);
			String versionName = intent.getExtras().getString("VersionName");
			Log.d(UpdateReceiver.class.getName(), "VersionName: " + versionName);
			String fileName = intent.getExtras().getString("File");
			Log.d(UpdateReceiver.class.getName(), "File: " + fileName);

			try {
				TwoNavBaseActivity.getInstance().notifyRomUpdate(
					versionNumber, 
					versionName, 
					fileName
					);
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(), "Could not notify ROM update to activity", e);
			}
		}
		// ROM Update Download error
		else if ("com.calvitec.twonav.app.TwoNav.romupdateerror".equals(intent.getAction()))
		{
			Log.i(UpdateReceiver.class.getName(), "ROM Update download error");

			try {
				TwoNavBaseActivity.getInstance().notifyRomUpdateError();
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(), "Could not notify ROM update error to activity", e);
			}
		}
	}
}
