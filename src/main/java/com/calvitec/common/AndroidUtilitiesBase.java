/*
 * Exposes device services through JNI_ methods: vibration, language and country codes, decimal
 * separator, API level, a contacts dump, clipboard copy and paste, and camera capture or gallery
 * pick. Clipboard work is posted to the UI thread through CopyToClipboardTask and
 * PasteFromClipboardTask. Those tasks read and write the shared clipboardText, clipboardManager
 * and clipData fields, then release a semaphore that the calling thread waits on. Camera capture
 * records the file it hands to the camera in imagePath, which getImagePath returns later. Capture
 * uses request code 100 and pick uses 200; the result itself arrives later through the activity.
 */
package com.calvitec.common;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.Semaphore;

//! Basis of jni calls
public class AndroidUtilitiesBase {
	/**
	 * Stays empty until JNI_CaptureImage runs with camera permission granted.
	 */
	private String imagePath="";
	Activity activity = null;
	public AndroidUtilitiesBase(Activity _activity) {
		 this.activity = _activity;
	}

	public void JNI_Vibrate(int _mSeconds)
	{
	    Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	    // Duration is in milliseconds; the int widens to the long the platform call takes.
	    v.vibrate(_mSeconds);
	}

	public String JNI_GetLanguageCode()
	{
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Prefers the SIM's country and falls back to the network's when the SIM gives none.
	 */
	public String JNI_GetCountryCode()
	{
		TelephonyManager telephonyManager = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE));
		String locale = telephonyManager.getSimCountryIso();
		if(locale == null || locale.isEmpty()){
			locale = telephonyManager.getNetworkCountryIso();
		}
		// Can still be empty when neither the SIM nor the network reports a country.
		return locale;
		
	}

	public int JNI_GetDecimalSymbol()
	{
		DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols();
		// The char separator is returned as its code; for example, '.' gives 46 and ',' gives 44.
		return decimalFormatSymbol.getDecimalSeparator();
	}

	public int JNI_GetAPILevel()
	{
		return getApiLevel();
	}

	public String JNI_GetContactsPhone()
	{
		String contacts = "";
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		// Each row appends name, bar and digits-only number, as in "Name|5551234;". No rows yields
		// an empty string.
		while(cursor.moveToNext()) {
			contacts += cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) + "|" +
					PhoneNumberUtils.stripSeparators(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))) + ";";
		}
		cursor.close();
		return contacts;
	}

    public String clipboardText;
    public ClipboardManager clipboardManager = null;
    public ClipData clipData;
    /**
     * Both semaphores are created fresh per call with zero permits, so acquire waits until the UI
     * task releases.
     */
    Semaphore copyDone, pasteDone;

	public void JNI_GetTextBuf(String _text)
	{
        clipboardText = _text;

        copyDone = new Semaphore(0);
        // The calling thread waits here until the task releases copyDone. The task releases it
        // even when the copy throws.
        activity.runOnUiThread(new CopyToClipboardTask(this));
        try {
            copyDone.acquire();
        }catch (InterruptedException e){
            e.printStackTrace();
        }

	}

	public String JNI_SetTextBuf()
	{
        // Reset first, so an empty or non-text clipboard returns an empty string.
        clipboardText = "";
        pasteDone = new Semaphore(0);
        activity.runOnUiThread(new PasteFromClipboardTask(this));
        try {
            pasteDone.acquire();
        }catch (InterruptedException e){
            e.printStackTrace();
        }
		return clipboardText;
	}

	public int getApiLevel()
	{
		return Build.VERSION.SDK_INT;
	}

	public void JNI_CaptureImage(String _fileStr)
	{
        // Without permission, only a permission request with code 102 is made and no capture
        // starts.
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            File file = new File(_fileStr);

            if (_fileStr.startsWith("/data/data/")) {
                // No tenemos capacidad para salvar en /data/data/. Lo almacenamos en la caché externa.
                File cachePath = this.activity.getExternalCacheDir();
                try {
                    // The requested file is deleted and replaced by a new temp JPEG in the
                    // external cache. imagePath then points at that temp file, not at _fileStr.
                    file.delete();
                    file = File.createTempFile("cameraPhoto", ".jpg", cachePath);
                } catch (IOException e) {
                    // If temp creation fails, file keeps the deleted original path.
                    e.printStackTrace();
                }
                this.imagePath = file.getAbsolutePath();
            } else {
                this.imagePath = _fileStr;
            }
            // The authority is the package name plus ".provider", which must match a declared
            // FileProvider covering this path.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            Log.d("twonav", "***** open capturing IMAGE: " + _fileStr);

            try {
                // This returns at once; the camera app writes the photo later, so the log lines
                // that follow do not mean the image exists yet.
                activity.startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                Log.d("twonav", "***** error capturing image");
            }
            Log.d("twonav", "***** captured IMAGE: " + _fileStr);
        }else
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 102);
	}

	public String getImagePath()
	{
		return this.imagePath;
	}

	public void JNI_ChooseImage()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");

		// Uses request code 200, distinct from the 100 used for capture.
		activity.startActivityForResult(intent, 200);
	}
}
