/*
 * Background task that registers with Google Cloud Messaging under the host's sender id. It then
 * gives the id to the host, persists it with the app version, and logs the outcome message on the
 * UI thread.
 */
package com.calvitec.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class RegisterDeviceTask extends AsyncTask{
	final GcmRegistrar owner; 
	
    @Override
    protected Object doInBackground(Object... params) {
        String msg = "";
        try {
        	Context context = owner.activity.getApplicationContext();
            // Creates the client when checkPlayServices has not already done so.
            if (owner.gcm == null) {
                owner.gcm = GoogleCloudMessaging.getInstance(context);
            }
            String projectNumber = CompeApplication.getHost().getSenderId();
            owner.registrationId = owner.gcm.register(projectNumber);
            msg = "Device registered, registration ID=" + owner.registrationId;

            owner.saveRegistrationIdToHost(owner.registrationId);

            // Persist the regID - no need to register again.
            owner.storeRegistrationId(context, owner.registrationId);
        } catch (IOException ex) {
            // On IOException nothing is saved, so a later checkPlayServices sees no id and
            // registers again.
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }

    RegisterDeviceTask(GcmRegistrar gcmRegistrar) {
    	owner = gcmRegistrar;
	}

	@Override
    protected void onPostExecute(Object msg) {
        Log.d("GCM_COMPE", (String) msg);
    }
}
