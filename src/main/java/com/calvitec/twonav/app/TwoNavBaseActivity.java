/*
 * Base activity that gathers device identifiers, routes hardware keys and forwards update, battery
 * and power notifications to abstract hooks that subclasses implement. onCreate reads the
 * identifiers, drops the title bar, publishes itself through the static instance and then calls
 * initUi, in that order. Back presses go to handleBackKey and power key presses to handlePowerKey,
 * and both are consumed. Each resume broadcasts a resume intent that also reaches stopped
 * packages.
 */
package com.calvitec.twonav.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

abstract public class TwoNavBaseActivity extends Activity {
	/**
	 * Set in onCreate to the most recently created activity and never cleared here; getInstance
	 * returns null before the first onCreate.
	 */
	private	static TwoNavBaseActivity instance;
	protected String	serialNumber = null;
	protected String	androidId = null;
	protected String	telephonyDeviceId = null;
	protected String	simSerialNumber = null;
	protected String	wifiMacAddress = null;
	
	public static TwoNavBaseActivity getInstance() {
		return instance;
	}
	abstract protected void initUi();
	abstract protected void handleBackKey();
	abstract protected void handlePowerKey();
	abstract protected void onRomUpdate(int versionNumber, String versionName, String fileName);	
	abstract protected void onRomUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String fileName);
	abstract protected void onAppUpdate(int versionNumber, String versionName, String fileName);	
	abstract protected void onAppUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String fileName);
	/**
	 * The notify methods are public entry points that forward their arguments unchanged to the
	 * matching abstract hooks.
	 */
	public void notifyRomUpdate(int versionNumber, String versionName, String fileName) {
		onRomUpdate(versionNumber, versionName, fileName);
	}
	public void notifyRomUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String fileName) {
		onRomUpdateAvailable(versionNumber, versionName, url, fileSize, fileName);
	}
	public void notifyAppUpdate(int versionNumber, String versionName, String fileName) {
		onAppUpdate(versionNumber, versionName, fileName);
	}
	public void notifyAppUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String fileName) {
		onAppUpdateAvailable(versionNumber, versionName, url, fileSize, fileName);
	}
  
	/**
	 * Power key events are consumed here for every action, so the platform never receives them;
	 * each press (its down event) is handled once. All other keys take the normal dispatch path.
	 */
	public boolean dispatchKeyEvent (KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        	Log.i (TwoNavBaseActivity.class.getName (), "Power Button press detected");
	        	handlePowerKey ();
			}
        	return true;
		}
		else {
			return super.dispatchKeyEvent (event);
    	}
	}

	abstract protected void onAppUpdateError();
	abstract protected void onRomUpdateError();
	abstract protected void onPowerDisconnected();
	abstract protected void onPowerConnected();
	abstract protected void onBatteryOkay();
	abstract protected void onBatteryLow();

	protected void readDeviceIds() {
		serialNumber = android.os.Build.SERIAL;
		
		
		// Each identifier is read in its own try block, so an exception skips just that value and
		// the remaining ones are still read.
		try {
			androidId = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		catch (Exception e) {
			Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
		}
	
		try {
			TelephonyManager telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);  
			// Appending "" turns a null result into the text "null", so these two fields stay null
			// only if a call throws.
			this.telephonyDeviceId = telephonyManager.getDeviceId()+"";
			this.simSerialNumber = telephonyManager.getSimSerialNumber()+"";
		}
		catch (Exception e) {
			Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
		}
		
		try {
			WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			this.wifiMacAddress = info.getMacAddress();
		}
		catch (Exception e) {
			Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
		}
		
		Log.d(TwoNavBaseActivity.class.getName(), "serialNumber: " + serialNumber);
		Log.d(TwoNavBaseActivity.class.getName(), "androidId: " + androidId);
		Log.d(TwoNavBaseActivity.class.getName(), "telephonyManagerDeviceId: " + telephonyDeviceId);
		Log.d(TwoNavBaseActivity.class.getName(), "telephonyManagerSimSerialNumber: " + simSerialNumber);
		Log.d(TwoNavBaseActivity.class.getName(), "wifiMacAddress: " + wifiMacAddress);
	}

	
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		readDeviceIds();
		// Window features must be requested before content is added, so this call stays ahead of
		// initUi.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		// Assigned before initUi, so code reached from initUi can already use getInstance.
		instance = this;
		initUi();
	}

	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Only the back key is handled here; returning true without calling super keeps the
		// default back handling from starting.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Log.i (TwoNavBaseActivity.class.getName (), "Back Button press detected");
				handleBackKey();
				return true;

			default: return super.onKeyDown (keyCode, event);
		}
	}

	/**
	 * Like the update notifiers, these battery, power and error notifiers each just call their
	 * matching hook.
	 */
	public void notifyBatteryLow () {
		onBatteryLow ();
	}

	public void notifyBatteryOkay () {
		onBatteryOkay ();
	}
	
	public	void	notifyPowerConnected () {
		onPowerConnected ();
	}

	public	void	notifyPowerDisconnected () {
		onPowerDisconnected ();
	}
	
	public	void	notifyRomUpdateError () {
		onRomUpdateError ();
	}
	
	public	void	notifyAppUpdateError () {
		onAppUpdateError ();
	}

	@Override
	public void onResume(){
		super.onResume();
		Intent intentResume= new Intent();
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in packages in the stopped state also get
		// the resume broadcast.
		intentResume.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intentResume.setAction("com.calvitec.twonav.services.resume");
		sendBroadcast(intentResume);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
