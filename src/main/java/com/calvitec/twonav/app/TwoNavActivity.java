/*
 * Builds the engine's screen and helpers in initUi, then starts ActivityInitThread; runApp hands
 * the native engine its partner objects and schedules EngineRefreshTask every 100 ms. Platform
 * callbacks such as keys, activity results, update, power and battery events and storage changes
 * become engine messages or named TwoNavCommand strings. The static fields (settings, the two
 * views, satellites, gcmEnabled) are shared with services and helpers outside the activity.
 * onDestroy sets destroyed so a late runApp skips the timer, then releases the receivers, sensors
 * and audio.
 */
package com.calvitec.twonav.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.calvitec.common.AndroidInternetInterface;
import com.calvitec.common.AndroidUtilitiesBase;
import com.calvitec.common.AppCallbacks;
import com.calvitec.common.CompeApplication;
import com.calvitec.common.ConnectionFlags;
import com.calvitec.common.GcmRegistrar;
import com.calvitec.common.UriPathUtils;
import com.calvitec.twonav.AntSensorManager;
import com.calvitec.twonav.AudioPlayer;
import com.calvitec.twonav.BillingManager;
import com.calvitec.twonav.DebugConfig;
import com.calvitec.twonav.EngineSurfaceView;
import com.calvitec.twonav.KeepScreenOnController;
import com.calvitec.twonav.LocationService;
import com.calvitec.twonav.PhoneSensors;
import com.calvitec.twonav.StorageLocations;
import com.calvitec.twonav.TwoNavCommand;
import com.calvitec.twonav.TwoNavGLSurfaceView;
import com.calvitec.twonav.TwoNavNotificationAccessibilityService;
import com.calvitec.twonav.TwoNavNotificationListenerService;
import com.calvitec.twonav.ble.BluetoothController;
import com.calvitec.twonavfull.R;

import java.util.Timer;

/**
 * The main activity. It builds the screen and the helpers, hands the native engine its Java
 * partners (TwoNavJNI, AndroidUtilitiesBase, AndroidInternetInterface), refreshes the engine on a
 * timer and forwards the platform's events to it.
 */
public class TwoNavActivity extends TwoNavBaseActivity implements AppCallbacks {
	static {
		// Loads the native engine library when the class is first used, before any native method
		// below can be called.
		System.loadLibrary("twonav");
	}

	/** Engine refresh period (message 0x113). */
	static final long REFRESH_PERIOD_MS = 100;
	/** Engine key codes. */
	static final int KEY_ENTER = 0x0D;
	static final int KEY_BACK = 0x1B;
	static final int KEY_POWER = 0x5F;

	/**
	 * initUi reads openGl from here to choose the view it puts on screen, so this must be set
	 * before initUi runs.
	 */
	public static DebugConfig settings = new DebugConfig();
	/**
	 * Null unless settings.openGl was set when initUi ran.
	 */
	public static TwoNavGLSurfaceView openGlView;
	/**
	 * Built in initUi even when the OpenGL view is the one shown.
	 */
	public static EngineSurfaceView softwareView;
	/** Set while the push registration id has still to reach the engine. */
	static boolean gcmEnabled = true;
	/** The newest satellite list from the location service, "PRN,elev,azim,snr,used;" each. */
	static String satellites = "";

	/**
	 * Copied from Build.VERSION.SDK_INT in initUi.
	 */
	public int apiLevel;
	int mode = 0;
	public boolean keyboardRequested = false;
	boolean imeActive = false;
	/**
	 * runApp checks this after the native init returns, so no timer starts for an activity that
	 * was destroyed meanwhile.
	 */
	boolean destroyed = false;
	boolean sandClockVisible = false;
	boolean sandClockEnding = false;
	/**
	 * Set in initUi as soon as the spinner view is added, even though that view starts invisible.
	 */
	boolean sandClockShown = false;
	/**
	 * Set by checkLicense just before the licence check starts.
	 */
	boolean running = false;
	boolean checkEnabled = false;
	/** Battery level and status from the battery broadcast; -1 until one arrives. */
	int batteryLevel = -1;
	int batteryStatus = -1;

	/** The floating edit box: the engine's entity, text, margins and size. */
	int editEntityType;
	String lastText;
	int scrollX, scrollY, editWidth, editHeight;
	/** The engine entity the edit box is editing. */
	int entityType;

	/**
	 * Created in runApp; onDestroy cancels it and clears the field.
	 */
	Timer timer;
	Runnable inputMethodShower;
	Runnable sandClockUpdater;
	EditText hiddenEditText;
	FrameLayout.LayoutParams editLayoutParams;
	ImageView sandClockView;
	AnimationDrawable sandClockAnimation;
	/**
	 * Zero-saturation filter built once in initUi.
	 */
	ColorMatrixColorFilter grayFilter;
	/** A post waiting to be shared. */
	Bundle pendingShare;

	public BluetoothController bluetoothController;
	public PhoneSensors phoneSensors;
	public AntSensorManager antSensorManager;
	public StorageLocations storageLocations;
	public KeepScreenOnController keepScreenOnController;
	public BillingManager billingHandler;
	public AudioPlayer soundPlayer;
	public AudioManager audioManager;

	/**
	 * These three are created in initUi and handed to PDAUIEngineInit in runApp.
	 */
	TwoNavJNI jni;
	AndroidUtilitiesBase utilities;
	AndroidInternetInterface internet;
	/**
	 * Both receivers are registered in initUi and unregistered in onDestroy.
	 */
	BatteryReceiver batteryReceiver;
	StorageReceiver storageReceiver;

	/**
	 * runApp does not look at the returned value; only destroyed decides whether the timer starts.
	 */
	native boolean PDAUIEngineInit(TwoNavJNI jni, AndroidUtilitiesBase utilities, AndroidInternetInterface internet);
	/**
	 * postKeyPress sends 0x100 and then 0x101 through this for a key's down and up.
	 */
	public native boolean PDAUIEnginePostMessage(int message, int param1, int param2);
	/**
	 * TwoNavCommand.execute sends its name and parameter through this with message 0x405.
	 */
	public native void PDAUIEnginePostMessageString(int message, String name, String value);
	public native void PDAUIEnginePaint(int width, int height, int[] pixels);
	public native boolean UpdateMonitor(int bytesRead, int totalBytes, String progress, String title, int requestId);
	public static native boolean PDAUIEngineRunCommand(int command, String param);
	/**
	 * Static, so it can be called without an activity instance.
	 */
	public static native void UpdateLocation(long seconds, double latitude, double longitude, float speed, double altitude, float bearing, float accuracy);

	/**
	 * Only replaces the static string read by GetSatellites, so the newest list wins and nothing
	 * reaches the engine here.
	 */
	public static void UpdateSatellites(String satelliteInfo) {
		satellites = satelliteInfo;
	}

	static void setEntityType(TwoNavActivity activity, int id) {
		activity.entityType = id;
	}

	/** The engine's code for an Android key: Enter, Back and Power have their own, others give their character. */
	static int dispatchKey(TwoNavActivity activity, int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER: return KEY_ENTER;
			case KeyEvent.KEYCODE_BACK: return KEY_BACK;
			case KeyEvent.KEYCODE_POWER: return KEY_POWER;
			// getUnicodeChar gives 0 for a key with no character, so, for example, a volume key
			// reaches the engine as 0.
			default: return event.getUnicodeChar();
		}
	}

	public static int getPushIconResId() {
		return R.drawable.icon_push;
	}

	public static String getAppName() {
		return "TwoNav";
	}

	@Override
	protected void initUi() {
		apiLevel = Build.VERSION.SDK_INT;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		FrameLayout layout = new FrameLayout(this);
		softwareView = new EngineSurfaceView(this, this, settings);
		// The software view is built either way but added to the layout only when openGl is off.
		openGlView = settings.openGl ? new TwoNavGLSurfaceView(this) : null;
		layout.addView(settings.openGl ? openGlView : softwareView);

		hiddenEditText = new EditText(this);
		// GONE takes no space in the layout; editLayoutParams is kept in a field so the box can be
		// placed later.
		hiddenEditText.setVisibility(View.GONE);
		hiddenEditText.addTextChangedListener(new TextChangeListener(this));
		editLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(hiddenEditText, editLayoutParams);

		sandClockView = new ImageView(this);
		sandClockView.setImageResource(R.drawable.sand_clock);
		// The cast holds only while sand_clock is an animation-list drawable; any other drawable
		// throws ClassCastException here.
		sandClockAnimation = (AnimationDrawable) sandClockView.getDrawable();
		sandClockView.setVisibility(View.INVISIBLE);
		layout.addView(sandClockView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		sandClockShown = true;
		// An animation can only start once its view is attached.
		sandClockView.post(new AnimationStarter(this));
		ColorMatrix gray = new ColorMatrix();
		// Saturation 0 maps every colour to its gray value, giving a grayscale filter.
		gray.setSaturation(0);
		grayFilter = new ColorMatrixColorFilter(gray);

		setContentView(layout);
		KeyboardResizer.attach(this);
		inputMethodShower = new InputMethodShower(this);
		sandClockUpdater = new SpinnerUpdater(this);

		storageLocations = new StorageLocations(this);
		phoneSensors = new PhoneSensors(this);
		antSensorManager = new AntSensorManager(this);
		// BluetoothController comes from getInstance instead of being constructed like the other
		// helpers.
		bluetoothController = BluetoothController.getInstance(this);
		keepScreenOnController = new KeepScreenOnController(this);
		soundPlayer = new AudioPlayer(getAssets(), audioManager, settings);

		batteryReceiver = new BatteryReceiver(this);
		// The battery broadcast is sticky, so registering also delivers the current state to
		// BatteryReceiver at once.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		storageReceiver = new StorageReceiver(this);
		IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry a file: data URI, so without this scheme the filter would match
		// none of them.
		storageFilter.addDataScheme("file");
		registerReceiver(storageReceiver, storageFilter);

		CompeApplication.setHost(this);
		// The notification services reach the activity through these statics;
		// NotificationDispatcher.broadcastEvent drops events while the listener's field is null.
		TwoNavNotificationListenerService.activity = this;
		TwoNavNotificationAccessibilityService.activity = this;

		jni = new TwoNavJNI(this);
		utilities = new AndroidUtilitiesBase(this);
		internet = new AndroidInternetInterface(this, new UpdateMonitorBridge(this), new ConnectionFlags());
		// The remaining start-up runs on ActivityInitThread, so initUi returns without waiting for
		// it.
		new ActivityInitThread(this).start();
	}

	/** Hands the engine its Java partners, then starts the refresh timer. */
	void runApp() {
		// Blocks until the native init returns; destroyed may have been set on the UI thread
		// meanwhile, hence the check below.
		PDAUIEngineInit(jni, utilities, internet);
		if (destroyed)
			return;
		timer = new Timer();
		// First run after 100 ms, then every 100 ms; Timer runs EngineRefreshTask on its own
		// background thread, not the UI thread.
		timer.schedule(new EngineRefreshTask(this), REFRESH_PERIOD_MS, REFRESH_PERIOD_MS);
	}

	@Override
	protected void onDestroy() {
		// Set before any cleanup so a runApp still finishing in the background does not start a
		// new timer.
		destroyed = true;
		if (timer != null) {
			// cancel stops later runs; a run already in progress still finishes.
			timer.cancel();
			timer = null;
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so this relies on initUi having run.
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(storageReceiver);
		antSensorManager.closeConnections();
		bluetoothController.stopSensors();
		phoneSensors.finalize();
		soundPlayer.finalize();
		// billingHandler is not assigned anywhere in this class, so it may still be null here.
		if (billingHandler != null)
			billingHandler.dispose();
		super.onDestroy();
	}

	/** A file opened from another app while running: reloadIntentData hands it on. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets reloadIntentData see the new file's URI; getIntent would
		// otherwise keep returning the launch intent.
		setIntent(intent);
	}

	boolean hasPermission(String permission) {
		return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	void requestPermission(String permission) {
		// Asks for one permission at a time, always with request code 101.
		ActivityCompat.requestPermissions(this, new String[]{permission}, 101);
	}

	boolean hasLocationPermission() {
		return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	void startLocationService() {
		startService(new Intent(this, LocationService.class));
	}

	void stopLocationService() {
		stopService(new Intent(this, LocationService.class));
	}

	/**
	 * The last string stored by UpdateSatellites, or the initial empty string before any arrives.
	 */
	String GetSatellites() {
		return satellites;
	}

	/**
	 * Hands the engine the file that another app opened with us (see FilesReceiver), once. False
	 * when there is none or its path cannot be found.
	 */
	boolean reloadIntentData() {
		Uri data = getIntent().getData();
		if (data == null)
			return false;
		// Clearing the data before use means a second call finds none and returns false, so each
		// file is opened once.
		getIntent().setData(null);
		String path = "file".equals(data.getScheme()) ? data.getPath() : UriPathUtils.getDataColumn(this, data, null, null);
		if (path == null)
			return false;
		new TwoNavCommand(this, "openFile", path).execute();
		return true;
	}

	/** Shares the post that JNI_FacebookShare stored. */
	void onEngineIdle() {
		// The bundle is cleared only after the chooser starts, so each stored post is offered
		// once.
		if (pendingShare == null)
			return;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, pendingShare.getString("name"));
		// The text is description, a space, then link; a key missing from the bundle gives null,
		// which concatenation turns into the word null.
		share.putExtra(Intent.EXTRA_TEXT, pendingShare.getString("description") + " " + pendingShare.getString("link"));
		startActivity(Intent.createChooser(share, pendingShare.getString("applicationName")));
		pendingShare = null;
	}

	/** Checks the licence; the answer reaches LicenseCheckerCallback. */
	void checkLicense() {
		running = true;
		new b.e.a.b.a.h(this, getLicenseKey()).a(new LicenseCheckerCallback(this, this));
	}

	/** Registers for push messages while the id has not reached the engine. */
	void registerPush() {
		// gcmEnabled is static, so its state is shared by every activity instance.
		if (gcmEnabled)
			new GcmRegistrar().checkPlayServices();
	}

	/** The public key of the licence and store services: none is built in. */
	String getLicenseKey() {
		return "";
	}

	boolean isFullBuild() {
		// True for any package name containing full anywhere, such as one ending in twonavfull.
		return getPackageName().contains("full");
	}

	/** The storage volumes changed: the paths are worked out again and the engine is told. */
	void updateStorageState() {
		// A fresh StorageLocations replaces the old one so the command carries the current
		// secondary path.
		storageLocations = new StorageLocations(this);
		new TwoNavCommand(this, "storageChanged", storageLocations.getSecondaryExternalFilesPath()).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 answers an image capture: the path from utilities is sent only on
		// RESULT_OK, an empty parameter otherwise.
		if (requestCode == 100) {
			new TwoNavCommand(this, "imageCaptured", resultCode == Activity.RESULT_OK ? utilities.getImagePath() : "").execute();
		}
		else if (requestCode == 200) {
			// Starts empty so a cancelled pick, missing data or an unresolved path all send an
			// empty parameter.
			String path = "";
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
				path = UriPathUtils.getDataColumn(this, data.getData(), null, null);
			new TwoNavCommand(this, "imageChosen", path == null ? "" : path).execute();
		}
		else if (billingHandler != null) {
			billingHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Sends a key press (down and up) to the engine. */
	void postKeyPress(int key) {
		// Down is always sent before up, as a pair.
		PDAUIEnginePostMessage(0x100, key, 0);
		PDAUIEnginePostMessage(0x101, key, 0);
	}

	@Override
	protected void handleBackKey() {
		postKeyPress(KEY_BACK);
	}

	@Override
	protected void handlePowerKey() {
		postKeyPress(KEY_POWER);
	}

	@Override
	protected void onRomUpdate(int versionNumber, String versionName, String fileName) {
		// Parameters are space-separated /name=value pairs; version 7 named 2.1 with file rom.bin
		// gives /versionNumber=7 /versionName=2.1 /file=rom.bin.
		new TwoNavCommand(this, "romUpdate", "/versionNumber=" + versionNumber + " /versionName=" + versionName + " /file=" + fileName).execute();
	}

	@Override
	protected void onRomUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String fileName) {
		// Same layout as onRomUpdate, with /url and /fileSize placed between the name and the
		// file.
		new TwoNavCommand(this, "romUpdateAvailable", "/versionNumber=" + versionNumber + " /versionName=" + versionName + " /url=" + url + " /fileSize=" + fileSize + " /file=" + fileName).execute();
	}

	@Override
	protected void onAppUpdate(int versionNumber, String versionName, String fileName) {
		new TwoNavCommand(this, "appUpdate", "/versionNumber=" + versionNumber + " /versionName=" + versionName + " /file=" + fileName).execute();
	}

	@Override
	protected void onAppUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String fileName) {
		new TwoNavCommand(this, "appUpdateAvailable", "/versionNumber=" + versionNumber + " /versionName=" + versionName + " /url=" + url + " /fileSize=" + fileSize + " /file=" + fileName).execute();
	}

	@Override
	protected void onAppUpdateError() {
		// Events without data send an empty parameter; only the command name tells them apart.
		new TwoNavCommand(this, "appUpdateError", "").execute();
	}

	@Override
	protected void onRomUpdateError() {
		new TwoNavCommand(this, "romUpdateError", "").execute();
	}

	@Override
	protected void onPowerDisconnected() {
		new TwoNavCommand(this, "powerDisconnected", "").execute();
	}

	@Override
	protected void onPowerConnected() {
		new TwoNavCommand(this, "powerConnected", "").execute();
	}

	@Override
	protected void onBatteryOkay() {
		new TwoNavCommand(this, "batteryOk", "").execute();
	}

	@Override
	protected void onBatteryLow() {
		new TwoNavCommand(this, "batteryLow", "").execute();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** The push sender id: none is built in. */
	@Override
	public String getSenderId() {
		return "";
	}

	@Override
	public void saveRegistrationId(String id) {
		// Whatever thread the registrar calls from, DeviceRegistrationRunnable stores the id on
		// the UI thread.
		runOnUiThread(new DeviceRegistrationRunnable(id));
	}

	@Override
	public void showDialog(String title, String message) {
		// Errors from the shared push code are shown through the engine's modal error callback.
		jni.JNI_ShowModalErrorMessageCallBack(title, message);
	}
}
