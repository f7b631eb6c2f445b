/*
 * Exposes device, sensor, storage, billing, media and UI operations as JNI_-named methods, each of
 * which reads or drives the TwoNavActivity given to the constructor, along with its controllers,
 * sensor managers, audio manager and system services. Missing sources are reported as plain
 * values: -1 for a sensor reading, an empty string for text, false for a missing controller. Work
 * that touches the UI is posted with activity.runOnUiThread or a view's post rather than done
 * inline, so those methods return before the work runs. Some calls first store data in fields
 * (dialogTitle, dialogMessage, billingSupported, activity flags) that a later runnable or method
 * reads, so each store must come before its post.
 */
package com.calvitec.twonav.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.calvitec.twonav.NotificationDispatcher;
import com.calvitec.twonav.ble.BleSensorClient;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds a back reference to the activity, plus the dialog text and billing flag that pass from one
 * call to a later one.
 */
public class TwoNavJNI {
	/**
	 * Most methods dereference this with no null check, so it has to be set through the
	 * constructor before any call.
	 */
	public TwoNavActivity activity=null;
	/**
	 * Written by JNI_ShowModalErrorMessageCallBack together with dialogMessage and read back by
	 * showErrorDialog.
	 */
	String dialogTitle;
	/**
	 * Holds the dialog most recently built by showErrorDialog; each call to that method replaces
	 * it.
	 */
	AlertDialog dialog;
	public TwoNavJNI(TwoNavActivity a) {
		activity=a;
		
	}
	/**
	 * Returns whether READ_CONTACTS is already granted. When it is not, a system request with code
	 * 103 is started and false is returned at once, so the user's answer arrives later through the
	 * activity's permission result callback, not from this call.
	 */
	private boolean JNI_AskUserForContactsPermission() {
		boolean result=activity.hasPermission(Manifest.permission.READ_CONTACTS);
		if (!result) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 103);				
		}
		return result;
	}

	/**
	 * Same pattern as the contacts request for READ_PHONE_NUMBERS, and it reuses request code 103,
	 * so the code alone cannot tell the two results apart.
	 */
	private boolean JNI_AskUserForPhonePermission() {
		boolean result=activity.hasPermission(Manifest.permission.READ_PHONE_NUMBERS);			
			if (!result) {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 103);				
			}
			return result;
	}
	/**
	 * Looks up the client for the sensor kind and returns its own connect result; returns false
	 * when either the controller or the client is missing.
	 */
	private boolean JNI_BLE_Connect(String address, int kindOfSensor){
		
		if(activity.bluetoothController==null){
			return false;
		}
		BleSensorClient sensor=activity.bluetoothController.getSensor(kindOfSensor);
		if(sensor!=null){
			return sensor.connect(address);			
		}				
		return false;
	}
	/**
	 * Returns true as soon as disconnect has been called on a found client, without waiting for
	 * the link to close; returns false with no controller or no client.
	 */
	private boolean JNI_BLE_Disconnect(int kindOfSensor){
    	Log.i("Ble devices", "___JNI_DisconnectBLEDevice called");
    	
		if(activity.bluetoothController==null)return false;
		BleSensorClient sensor=activity.bluetoothController.getSensor(kindOfSensor);
		if(sensor!=null){
			sensor.disconnect();
			return true;
		}
		return false;
    	
    }
	/**
	 * Returns -1 whenever no reading can be had: no controller, no sensor object, or a kind the
	 * switch does not handle. Cadence and cycling speed share the cadenceSensor object and are
	 * told apart by the argument 0 or 1 passed to getSpeedOrCadence.
	 */
	private float JNI_BLE_GetValue(int kindOfSensor) {
		Log.d("ASS", "JNI_BLE_GetValue");
		if(activity.bluetoothController==null)return -1;
		switch(BleSensorClient.toSensorKind(kindOfSensor)) {
		case HEART_RATE:
			if(activity.bluetoothController.heartRateSensor!=null) return activity.bluetoothController.heartRateSensor.getHeartRate();
			else return -1;
			
		case CADENCE:
			if(activity.bluetoothController.cadenceSensor!=null) 
				
				return activity.bluetoothController.cadenceSensor.getSpeedOrCadence(0);
			else return -1;
		case CYCLING_SPEED:	
			if(activity.bluetoothController.cadenceSensor!=null) return activity.bluetoothController.cadenceSensor.getSpeedOrCadence(1);
			else return -1;
			
		}
		return -1;
	}
	
	/**
	 * Checks if we have a BLE Hardware
	 * 
	 */
	private boolean JNI_BLE_IsAvailable(){
		
		// A missing controller counts as no BLE hardware; otherwise the controller's bleSupported
		// flag decides.
		if(activity.bluetoothController==null)return false;
		else
    	if(activity.bluetoothController.bleSupported){
    		Log.e("Ble Devices", "Ble Hardware available");
    		return true;
    		
    	}else{ 
    		
    		
    		Log.e("Ble Devices", "Ble Hardware unavailable");
    		return false;
    	}
		
    	
    }
	/**
	 * The perimeter goes only to cadenceSensor, the same object that supplies cycling speed in
	 * JNI_BLE_GetValue; returns false when that sensor does not exist.
	 */
	private boolean JNI_BLE_SetWheel(float meters){
		boolean rv=false;
		if(activity.bluetoothController==null)return false;
		if(activity.bluetoothController.cadenceSensor!=null){
			activity.bluetoothController.cadenceSensor.setWheelPerimeter(meters);
			rv=true;
		}
		return rv;
    }
    /**
     * Returns true once startScan has been called, not when devices have been found.
     */
    public boolean JNI_BLE_Scan(int kindOfSensor){
    	
    	if(activity.bluetoothController==null)return false;
    	BleSensorClient sensor=activity.bluetoothController.getSensor(kindOfSensor);
    	if(sensor!=null){
			sensor.startScan();
			return true;
		}
		return false;
    	
    }
	/**
	 * Requests background location only when it is not already held. Nothing is returned, so the
	 * caller has to query again to learn the outcome.
	 */
	private void JNI_CheckBackgroundLocationPermission() {
		if (!activity.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
			activity.requestPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);				
		}
	}
	
	/**
	 * Only checks the grant; unlike the contacts and phone methods, it never asks the user.
	 */
	private boolean JNI_CheckStoragePermission() {
		return activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);			
	}
	
	/**
	 * Returns -1 when phoneSensors is missing, so JNI_HasSensorValue is needed to tell that case
	 * apart from a real -1 reading.
	 */
	private float JNI_GetSensorValue(int id) {
		if (activity.phoneSensors!=null) {
			return activity.phoneSensors.getSensorValue(id);
		} else {
			return -1;
		}
	}
	
	/**
	 * Converts one hardware volume index into a percentage by dividing 100 by the music stream's
	 * maximum index and rounding. Example: a maximum of 15 gives 100/15 = 6.67, returned as 7. A
	 * maximum of 0 gives infinity, which Math.round turns into Integer.MAX_VALUE.
	 */
	private int JNI_GetVolumeStep() {
		int result=Math.round(100.0F / activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		Log.v("VolumeContol", "Volume step is set to: "+result);
		return result;
	}

	private boolean JNI_HasSensorValue(int id) {
		if (activity.phoneSensors!=null) {
			return activity.phoneSensors.hasSensor(id);
		} else {
			return false;
		}
	}
	
	private boolean JNI_IsNotificationListenerRunning() {
		return NotificationDispatcher.isAccessEnabled();
	}
	
	private void JNI_NotificationAskUserPermission() {
		NotificationDispatcher.enableService();
	}
	
	/**
	 * Dumps the log buffer into a time-stamped file under TwoNavData in the primary external files
	 * path and returns that file's path. It returns an empty string when external storage is not
	 * mounted or when exec throws. The filter keeps the twonav and DEBUG tags at debug level and
	 * silences all other tags. exec returns without waiting for the process, so the file may still
	 * be being written when the path comes back.
	 */
	public String JNI_StoreLogcat() {
		File file=null;
		boolean result=false;
		if ( android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			File directorio=new File(activity.storageLocations.getPrimaryExternalFilesPath()+"/TwoNavData");
			
			file=new File(directorio,"logcat_"+System.currentTimeMillis()+".txt");
			
			// mkdir creates only this last directory level, so the primary external files path
			// must already exist.
			if (!directorio.exists()) directorio.mkdir();
			
			try {
				Runtime.getRuntime().exec("logcat -d -r 10000 -f "+file+" twonav:D  DEBUG:D *:S");
				result=true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return (result)?file.toString():"";
	}
	
	private boolean JNI_StepCheckOpenFile() {
		return activity.reloadIntentData();
	}
	public boolean	JNI_AutoRotate_Screen(boolean boolVal){
			       
   	 
   	 if(activity.keepScreenOnController!=null){
   		 
   		 activity.keepScreenOnController.isFeatureEnabled();
   		 
   	 }
   	 return false;
	}
	
	/**
	 * Returns an empty string when there is no BLE controller; otherwise returns the controller's
	 * text describing the devices it found.
	 */
	public String	JNI_BLE_GetScannedDevices(){
		if(activity.bluetoothController==null)return "";
    	else
    	
    	return activity.bluetoothController.describeFoundDevices();
    	
	}
	
	/**
	 * Until JNI_InitBilling sets billingSupported, this returns false. After that it returns
	 * whatever billingHandler.isInitialized reports.
	 */
	public boolean	JNI_BillingOK(){ 
		if (TwoNavActivity.settings.debug) Log.i("twonav","----- [billing] Billing soportado? "+billingSupported);
		return (billingSupported==true)?activity.billingHandler.isInitialized():billingSupported; }
	
    
    /**
     * Replaces the locale in the activity's resource configuration and pushes the change with
     * updateConfiguration, so later resource lookups use the new language. The language string is
     * passed straight to the Locale constructor, and the method returns true whenever it
     * completes.
     */
    public boolean JNI_ChangeLanguage(String language) {
    	Log.i("twonav", "JNI_ChangeLanguage "+language);
      String strlocaleActual =(activity.getResources().getConfiguration().locale.getDisplayName());
      
      Locale locale = new Locale(language);
      
      Resources   resources  = activity.getResources();
      DisplayMetrics dm      = resources.getDisplayMetrics();
      android.content.res.Configuration conf = resources.getConfiguration(); 
      conf.locale = locale;
      resources.updateConfiguration(conf, dm);
      
      Log.i("twonav", "FIN JNI_ChangeLanguage "+language+" previous "+strlocaleActual+" new "+activity.getResources().getConfiguration().locale.getDisplayName());
      
      
      return true;
       
    }
	/**
	 * Only logs the key and hands it to a StringSenderRunnable run on the UI thread; this call
	 * returns before that runnable does.
	 */
	public void JNI_Compra(String key) {
		if (TwoNavActivity.settings.debug) Log.i("twonav","----- [billing] Voy a comprar "+key);
		activity.runOnUiThread(new StringSenderRunnable(this, key));
	}
	public boolean JNI_ConnectANTDevice(int sensorType, int deviceId, boolean search) {
		// Passes the sensor type, id and search flag to the ANT manager when one exists, and does
		// nothing when it does not.
		if (activity.antSensorManager!=null) activity.antSensorManager.connectDevice(sensorType, deviceId, search);
		return false;
	}
	
	/**
	 * Like JNI_Compra, but the key goes to a StringReceiverRunnable on the UI thread.
	 */
	public void JNI_Consume(String key) {
		if (TwoNavActivity.settings.debug) Log.i("twonav","----- [billing] Voy a consumir "+key);
		activity.runOnUiThread(new StringReceiverRunnable(this, key));
	}
	/**
	 * Returns true when an ANT manager exists and disconnectDevice was called on it, otherwise
	 * false.
	 */
	public boolean JNI_DisconnectANTDevice(int sensorType) {
		if (activity.antSensorManager!=null) { 
			activity.antSensorManager.disconnectDevice(sensorType);
			return true;
		}
		return false;
	}
	
	public void	JNI_FacebookConnect(){ if (TwoNavActivity.settings.debug)Log.i("twonav","***** JNI_FacebookConnect "); }
	public void	JNI_FacebookDisconnect(){ if (TwoNavActivity.settings.debug)Log.i("twonav","***** JNI_FacebookDISConnect ");}
	public void	JNI_FacebookGetAllFriends(){}
	public void	JNI_FacebookRequest(String message){}
	public void	JNI_FacebookShare(String name,
			    						String caption,
			    						String description,
			    						String link,
			    						String picture,
			    						String applicationName){
		
		// The six share fields go into a Bundle under fixed keys, and null arguments are stored as
		// null values.
		Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", link);
        params.putString("picture", picture);
        params.putString("applicationName", applicationName);
        
        // The share data is stored in pendingShare before onEngineIdle runs.
        activity.pendingShare=params;
        
        activity.onEngineIdle();
      }
	
	/**
	 * Reports system-wide available memory in bytes from ActivityManager.MemoryInfo.availMem, not
	 * the heap left to this process.
	 */
	public long	JNI_FreeMemory(){ 
		
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		
		return  memory.availMem;
	}
	/**
	 * Once the activity is flagged destroyed, this returns false and posts nothing. Otherwise the
	 * connection state is sent to the UI thread in a BooleanActionRunnable and true is returned
	 * right away.
	 */
	public boolean	JNI_GPSConnectionCallBack(boolean bConnected){if (activity.destroyed)return false; activity.runOnUiThread(new BooleanActionRunnable(this, bConnected));return true;}
		
	public String JNI_GetANTScannedDevices() {
		if (activity.antSensorManager!=null) return activity.antSensorManager.getScannedDevices();
		return "";
	}
	
	/**
	 * Returns -1 when there is no ANT manager, the same missing-value convention used by the BLE
	 * and phone sensor getters.
	 */
	public float JNI_GetANTValue(int kindOfSensor) {
		if (activity.antSensorManager!=null) return activity.antSensorManager.getSensorValue(kindOfSensor);
		return -1;
	}
	
	/**
	 * Returns the level cached on the activity; no system query happens here.
	 */
	public int JNI_GetBatteryLevelCallBack(){   return activity.batteryLevel;}
	public int JNI_GetBatteryStatusCallBack() {

		int result=0;
		// The engine codes are: unknown 4, charging 3, full 0, any other status 5. Discharging and
		// not charging give 2 below level 5, 1 from 5 to 33 and 0 above 33. Example: discharging
		// at level 20 returns 1.
		switch (activity.batteryStatus) {
		case android.os.BatteryManager.BATTERY_STATUS_UNKNOWN:result=4;break;
		case android.os.BatteryManager.BATTERY_STATUS_CHARGING:result=3;break;
		case android.os.BatteryManager.BATTERY_STATUS_DISCHARGING:
		case android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING:if (activity.batteryLevel<5) result=2;else if (activity.batteryLevel>=5 && activity.batteryLevel<=33) result=1;break;
		case android.os.BatteryManager.BATTERY_STATUS_FULL:break;
		default:result=5;
		}
		return result; }
	/**
	 * Returns the network operator name, or an empty string when getting the telephony service or
	 * reading from it throws.
	 */
	public String JNI_GetCarrier() {
		
		String result="";
		try {
			TelephonyManager manager = (TelephonyManager)activity.getApplicationContext().getSystemService(Activity.TELEPHONY_SERVICE);
			result=manager.getNetworkOperatorName();
			
		} catch (Exception exception) {Log.v("twonav", "_________________JNI_GetCarrier() TELEPHONY_SERVICE exception :" , exception);}
		return result;
	}
	/**
	 * Returns the bucketed densityDpi of the default display, whereas JNI_getScreenDPIX and
	 * JNI_getScreenDPIY return the measured xdpi and ydpi.
	 */
	public int JNI_GetDensityDpi() {
		Display display = ((WindowManager)activity.getApplicationContext().getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.densityDpi; 
	}
	public String JNI_GetDevice() {
		String result="";
		
		result=Build.MODEL;
		
		return result;
	}
	/**
	 * Prepares the EGL context on the static openGlView and returns 0 after every completed call,
	 * so the return value carries no status.
	 */
	public int JNI_GetEGLContextCallBack() {
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_GetEGLContextCallBack() {");
		TwoNavActivity.openGlView.prepareEglContext();
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_GetEGLContextCallBack() }"+0);
		return 0;
	}
	public String  JNI_GetExternalMountPath(){
		return activity.storageLocations.getPrimaryExternalFilesPath();
	}
	public String JNI_GetExternalSDMountPath() {
		return activity.storageLocations.getSecondaryExternalFilesPath();
	}
	public String  JNI_GetGpsTrama(){return activity.GetSatellites();}
	/**
	 * Runs checkLicense and registerPush as side effects, then builds a one-field JSON object
	 * holding the ANDROID_ID. An id that is null or shorter than 5 characters is sent empty,
	 * giving {"AndroidId": ""}; an id abcdef12 gives {"AndroidId": "abcdef12"}.
	 */
	public String JNI_GetMachineIdCallBack() {
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_GetMachineIdCallBack() {");
		
		activity.checkLicense();
		activity.registerPush();
		
		String out="{";	
		String androidID = Settings.Secure.getString(activity.getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_GetMachineIdCallBack() Android ID :" + androidID);
		if (androidID==null || androidID.length()<5) androidID=""; 		
		out= out + "\"AndroidId\": \"" + androidID + "\"}";
		return out; 
	}
	
	/**
	 * Returns the raw music stream index, from 0 to getStreamMaxVolume, not a percentage;
	 * JNI_GetVolumeStep gives the percent per index.
	 */
	public int JNI_GetMultimediaVolumeCallBack(){
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_GetMultimediaVolumeCallBack() {");
		return	activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
	}
	
	/**
	 * Obtiene el código del país (PAIS) o vacio si no lo conoce
	 */
	public String JNI_GetMyPhoneCountry(){
		String s;
		TelephonyManager mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);         
		s=mTelephonyManager.getSimCountryIso(); 
		if (TwoNavActivity.settings.debug) Log.v("twonav","---- my pais de telefono: "+s);
		return s;
	}
	
	/**
	 * Obtiene el teléfono del usuario (+346xxxxxxx) o vacio si no lo conoce
	 */
	public String JNI_GetMyPhoneNumber(){
		String s;
		TelephonyManager mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);         
		// The number is returned exactly as the telephony service gives it, with no null or empty
		// check and no exception handling, unlike JNI_GetCarrier.
		s=mTelephonyManager.getLine1Number(); 
		if (TwoNavActivity.settings.debug) Log.v("twonav","---- my numero de telefono: "+s);
		return s;
	}
	public String JNI_GetOSVersion() {
		String result="";
		
		result=Build.VERSION.RELEASE;
		
		return result;
	}
	
	/**
	 * Returns a fixed string instead of asking the activity for its package name.
	 */
	public String JNI_GetPackageName() {return "com.calvitec.TwoNav";}
	/**
	 * Builds height first and width second, so a display 1080 wide and 2340 high gives 2340x1080.
	 * Both values come from the display's current metrics.
	 */
	public String JNI_GetResolution() {
		int width;
		int height;
		
		Display display = ((WindowManager)activity.getApplicationContext().getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		
		width=displayMetrics.widthPixels;
		height=displayMetrics.heightPixels;
		
		
		return height+"x"+width;
	}
	public String JNI_GetRootStoragePathDeprecated(){
		return activity.storageLocations.getRootStoragePath();
	}
	
	/**
	 * Below API level 8 the path is built by hand and ends in a slash. From API 8 the public
	 * Downloads directory is returned with no trailing slash, so callers cannot rely on one.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public String JNI_GetSystemDownloadsPath(){
		String result="";
		
		if (activity.apiLevel<Build.VERSION_CODES.FROYO)
			result=Environment. getExternalStorageDirectory(). getAbsolutePath()+"/Download/";
		else
			result=Environment. getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(); //API8
		
		return result;
	}
	
	/**
	 * Returns the app's internal cache directory.
	 */
	public String JNI_GetTempPath() {
		return activity.getBaseContext().getCacheDir().getAbsolutePath();
	}
	
	/**
	 * Returns the zone's offset from UTC in seconds at the current instant, so daylight saving is
	 * included when it is in force. Example: a zone of UTC+1 during summer time gives 7200. The
	 * boolean argument does not change the result.
	 */
	public int JNI_GetTimeOffsetCallBack(boolean ttimezoneautosummer){
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_GetTimeOffsetCallBack() {");
		Calendar now = new GregorianCalendar();
		long nowMillis = now.getTimeInMillis();
		TimeZone tz = now.getTimeZone();
		int offsetSeconds = tz.getOffset(nowMillis)/1000;
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_GetTimeOffsetCallBack() }"+offsetSeconds);
		
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_GetTimeOffsetCallBack() + timezoneautosummer }"+ offsetSeconds);
		      		
		return offsetSeconds;
	}
	
	public void JNI_HideFloatingEditTextCallBack() {
		Log.e("twonav","***** edittext hiding...");
		// Flags are cleared before the runnable is posted so that it sees the hidden state. The
		// runnable goes to openGlView under OpenGL and to softwareView otherwise.
		activity.imeActive=false;
        activity.keyboardRequested=false;
        (TwoNavActivity.settings.openGl?TwoNavActivity.openGlView:TwoNavActivity.softwareView).post(activity.inputMethodShower);
	}
	/**
	 * Hiding is posted to the UI thread in a HideKeyboardRunnable, so this call returns before the
	 * keyboard goes away.
	 */
	public void JNI_HideVirtualKeyboardCallBack()  {
		if (TwoNavActivity.settings.debug) Log.v("twonav","*****_________________JNI_HideVirtualKeyboardCallBack() HIDE PRE");
		activity.runOnUiThread(new HideKeyboardRunnable(this));       
		
	}
	/**
	 * Sets billingSupported to true right after posting a ViewCreatorRunnable, without waiting for
	 * it to run, so JNI_BillingOK then depends only on billingHandler.isInitialized. The key is
	 * only logged here.
	 */
	public boolean JNI_InitBilling(String key){
		if (TwoNavActivity.settings.debug) Log.i("twonav", "----- [billing] JNI_InitBilling <"+key+">");
		activity.runOnUiThread(new ViewCreatorRunnable(this));
		
		billingSupported=true;
		
		return billingSupported;
	}
	
	public boolean JNI_IsANTPlus() {
		if (activity.antSensorManager!=null) return activity.antSensorManager.isAvailable();
		return false;
	} 
	public int JNI_IsFacebookConnected(){ return 0; }
	/**
	 * Answers only whether the GPS provider is switched on, not whether location permission is
	 * held; JNI_IsLocationPermissionAllowed answers that.
	 */
	public boolean JNI_IsGPSEnabledCallBack(){
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_IsGPSEnabledCallBack()");
		LocationManager service = (LocationManager)activity.getSystemService(Activity.LOCATION_SERVICE);  
		return service.isProviderEnabled(LocationManager.GPS_PROVIDER);		
	}
	public boolean JNI_IsLocationPermissionAllowed() {
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_IsLocationPermissionAllowed()");
		return activity.hasLocationPermission();		
	}
	/**
	 * Determina si están activados los gráficos para OpenGL
	 * 
	 */
	public boolean JNI_IsOpenGlRequiredCallBack(){
		return TwoNavActivity.settings.openGl;
	}	
	/**
	 * Opens the system location settings screen and returns at once, with no result.
	 */
	public void JNI_OpenLocationSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(intent);			
	}
	/**
	 * A file-scheme URL is opened with a video MIME type; any other scheme is opened by its URI
	 * alone.
	 */
	public void JNI_OpenUrlCallBack(String url) {
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_OpenUrlCallBack() { "+url);
		
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		if (uri.getScheme().equals("file")) 
			intent.setDataAndType(Uri.parse(url),"video/*");
		else intent.setData(uri);
		
		activity.startActivity(intent);
	}
	/**
	 * The clip goes into soundPlayer's queue, and true is returned before playback starts.
	 */
	public boolean JNI_PlayMediaCallBack(String url, int volume) {
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_PlayMediaCallBack() {} "+volume);
		activity.soundPlayer.enqueue(url, volume);
		return true;
	}
	
	/**
	 * Determina si hay que repintar y lo repinta si se puede
	 */
	public boolean JNI_RepaintCallBack() {
		if (TwoNavActivity.settings.openGl) {	
			if (activity.destroyed) return false;
			if (TwoNavActivity.openGlView==null) return false;
			// When the GL surface cannot be made ready, a ContentViewRunnable is posted to the UI
			// thread, no frame is drawn this time, and false is returned.
			if (!TwoNavActivity.openGlView.createSurfaceIfChanged()) {
				Log.e("twonav", "JNI_RepaintCallBack ERROR OPENGL TWON-12243");
				activity.runOnUiThread(new ContentViewRunnable(this));
				return false;
			}
			TwoNavActivity.openGlView.renderFrame();
		} else {
			if (activity.destroyed) return false;
			if (TwoNavActivity.softwareView==null) return false;

			if (TwoNavActivity.settings.debug) Log.e("twonav","_________________JNI_RepaintCallBack noGL");
			// In software mode only a redraw is requested; the drawing happens later, yet true is
			// returned.
			TwoNavActivity.softwareView.requestRedraw();		
		}
		return true;
	}
	
	/**
	 * Returns true once a search was requested from an existing ANT manager, and false when there
	 * is none.
	 */
	public boolean JNI_ScanANTDevices(int kindOfSensor) {
		if (activity.antSensorManager!=null) { 
			activity.antSensorManager.requestSearch(kindOfSensor);
			return true;
		}
		return false;
	}
	
	public boolean	JNI_ScreenRotation(int d){ 
		
		 	 
       	 if(activity.keepScreenOnController!=null){
       		 
       		 activity.keepScreenOnController.isFeatureSupported(); 
       	 
       	 }
       	 return false;
										  
		}
	
	/**
	 * Each extra is added only when its string is non-empty, so an empty attach means no
	 * attachment, and all four arguments must be non-null for the length checks. Returns false
	 * when startActivity throws ActivityNotFoundException.
	 */
	public boolean    JNI_SendMail(String mailAddress, String subject, String content, String attach){
		boolean bResult=false;
		
		Log.e("twonav","***** mailing: "+mailAddress+" "+subject+" "+content+attach);
		
		final Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("message/rfc822");
		if (mailAddress.length()>0) email.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{mailAddress});
		if (subject.length()>0) email.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
		if (content.length()>0) email.putExtra(android.content.Intent.EXTRA_TEXT,content);
		if (attach.length()>0) email.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(attach)));
		
		try {
			activity.startActivity(Intent.createChooser(email, "Send mail..."));
			bResult=true;
		} catch (android.content.ActivityNotFoundException ex) {}
		
		return bResult;
	}
	/**
	 * The volume is a stream index on the same scale that JNI_GetMultimediaVolumeCallBack returns,
	 * not a percentage.
	 */
	public void JNI_SetMultimediaVolumeCallBack(int volume) {
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_SetMultimediaVolumeCallBack() { ");
		activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume , AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE); 
	}
	public void JNI_SetOpenGLViewCallBack(boolean status) {
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_SetOpenGLViewCallBack() {"+status);
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_SetOpenGLViewCallBack() }");
	}
	/**
	 * Passes the seconds to keepScreenOnController; without a controller the call does nothing.
	 */
	public void JNI_SetScreenTimeToOffCallBack(int secs) {
		
		if(activity.keepScreenOnController!=null){
			activity.keepScreenOnController.setScreenKeepOn(secs);
		}	
	}
	/**
	 * Shares a single file as a generic binary stream through a chooser that uses the given title.
	 */
	public void JNI_ShareFileCallBack(String filePath, String title) {
		Uri uri = Uri.fromFile(new File(filePath));
		
		if (TwoNavActivity.settings.debug)  Log.v("twonav","JNI_ShareFileCallBack FilePath:"+filePath+" Title:"+title+" Uri:"+uri.toString());
		
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setType("application/octet-stream");
		activity.startActivity(Intent.createChooser(share,title ));
		
	}
	public void JNI_ShowFloatingEditTextCallBack(String text, int scrollX, int scrollY, int x1, int y1, int x2, int y2, int entityType) {
		
		// The text, scroll offsets and entity type are stored on the activity before
		// inputMethodShower is posted at the end.
		activity.editEntityType=entityType;
		activity.lastText=text;
		activity.scrollX=scrollX;
        activity.scrollY=scrollY;
        // Since y2 minus the height is y1, the check below tests whether y1 - scrollY is under 64.
        // If it is, the height is cut so that the top lands exactly 64 below the scroll offset. Example: y1=30,
        // y2=80, scrollY=0 gives a height of 50, then 50-(64-30)=16, and 80-16=64.
        activity.editWidth=x2-x1;
        activity.editHeight=y2-y1;
        
        if ((y2-activity.editHeight-activity.scrollY)<64)
        	activity.editHeight-=(64-(y2-activity.editHeight-activity.scrollY));
        
        Log.e("twonav","***** edittext showing... "+scrollX+" "+scrollY+" "+x1+" "+y1+" W: "+(x2-activity.editWidth-activity.scrollX)+" H: "+(y2-activity.editHeight-activity.scrollY));
        // These two flags are set to true here, the reverse of what
        // JNI_HideFloatingEditTextCallBack does, just before the same runnable is posted.
        activity.keyboardRequested=true;
        activity.imeActive=true;
        (TwoNavActivity.settings.openGl?TwoNavActivity.openGlView:TwoNavActivity.softwareView).post(activity.inputMethodShower);
		
	}

	/**
	 * Both flags are written before sandClockUpdater is posted, so the runnable sees this call's
	 * values. Two calls in quick succession can overwrite the first call's values before the
	 * runnable runs.
	 */
	public void JNI_ShowHideSandClock(boolean visible, boolean end) {
		activity.sandClockVisible=visible;
		activity.sandClockEnding=end;
				
		activity.runOnUiThread(activity.sandClockUpdater);
	}
	/**
	 * Stores message and title in fields, posts a JniInitRunnable, and returns true without
	 * waiting. showErrorDialog reads these same fields, so a second call before the first dialog
	 * is built replaces the first message.
	 */
	public boolean JNI_ShowModalErrorMessageCallBack(String title, String message) {
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_ShowModalErrorMessageCallBack() "+message);
		
		dialogMessage=message;
		dialogTitle=title;
		activity.runOnUiThread(new JniInitRunnable(this));
		
		return true;
	}
	/**
	 * Showing is posted to the UI thread in a ShowKeyboardRunnable and happens after this call
	 * returns.
	 */
	public void JNI_ShowVirtualKeyboardCallBack() {
		if (TwoNavActivity.settings.debug) Log.v("twonav","*****_________________JNI_ShowVirtualKeyboardCallBack() SHOW PRE");
		activity.runOnUiThread(new ShowKeyboardRunnable(this));      
	}
    
	/**
	 * Marks the activity destroyed first, so JNI_RepaintCallBack and JNI_GPSConnectionCallBack
	 * return false from then on. It then cancels and clears the timer and finishes the activity.
	 */
	public void JNI_ShutdownCallBack() {
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_ShutdownCallBack() {");
		activity.destroyed=true;
		if (activity.timer!=null) {
			activity.timer.cancel();
			activity.timer=null;
		}
		activity.finish();
		if (TwoNavActivity.settings.debug) Log.v("twonav","_________________JNI_ShutdownCallBack() }");

	}
	/**
	 * Acquires a full wake lock that also turns the screen on, then disables the keyguard. Both
	 * handles are local variables and are not kept in any field.
	 */
	public void JNI_WakeNUnlock() {
		Log.e("twonav","***** JNI_WakeNUnlock Pre ");
		
		PowerManager pm = (PowerManager)activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
	      PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "twonav");
	      wl.acquire();

	      KeyguardManager km = (KeyguardManager) activity.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
	      KeyguardManager.KeyguardLock kl = km.newKeyguardLock("twonav");
	      kl.disableKeyguard();
	      
	      Log.e("twonav","***** JNI_WakeNUnlock Post ");
		
	}
		
	/**
	 * Returns the physical pixel density measured along the x axis.
	 */
	public float JNI_getScreenDPIX() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    Log.e("twonav","***** DENSITY X: "+metrics.xdpi);
	    return metrics.xdpi;
	}
	 
	/**
	 * Returns the physical pixel density measured along the y axis.
	 */
	public float JNI_getScreenDPIY() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    Log.e("twonav","***** DENSITY Y: "+metrics.ydpi);
	    return metrics.ydpi;
	}
        
	/**
	 * Builds a new AlertDialog from dialogTitle and dialogMessage and shows it with a
	 * CancelListener attached. It creates and shows a dialog, so it must run on the UI thread.
	 */
	public void showErrorDialog() {
		dialog=new AlertDialog.Builder(activity).create();
		dialog.setTitle(dialogTitle);
		dialog.setMessage(dialogMessage);
		dialog.setOnCancelListener(new CancelListener(this));
		
		dialog.show();
	}
	/**
	 * Paired with dialogTitle: both are written by JNI_ShowModalErrorMessageCallBack and read by
	 * showErrorDialog.
	 */
	public String dialogMessage;
	/**
	 * Stays false until JNI_InitBilling runs, and while it is false, JNI_BillingOK returns false
	 * without asking billingHandler.
	 */
	private boolean billingSupported;
	public boolean pendingFlag;
}
