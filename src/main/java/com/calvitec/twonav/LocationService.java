/*
 * Foreground service that feeds device locations and satellite data to TwoNavActivity. onCreate
 * starts the foreground notification, begins connecting a GoogleApiClient, and builds the location
 * callback plus either a GnssStatus callback on API 24 and above or a legacy GpsStatus listener
 * below that. When the client connects, onConnected requests high-accuracy fused updates every
 * second and registers the satellite callback, but only if fine location permission is granted.
 * onDestroy removes the updates, disconnects the client and unregisters the satellite callback.
 */
package com.calvitec.twonav;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonavfull.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationService extends Service
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Package-visible so GpsStatusListener can query GpsStatus through it; it is set in
     * onStartCommand, not in onCreate.
     */
    LocationManager locationManager;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private GnssStatus.Callback gnssStatusCallback;
    private GpsStatus.Listener gpsStatusListener;
    private GoogleApiClient apiClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onConnected uses both of these fields, so it must not run before this method has set them.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // onConnected reads locationCallback and the satellite callback, which are built further
        // down in this method.
        connectApiClient();

        // Gives "com.calvitec.twonavfull_notification_id"; the same id is passed to the builder
        // below.
        String str_notifyChannelID = "com.calvitec.twonavfull".concat("_notification_id");
        String str_notifyChannelName = "com.calvitec.twonavfull".concat("_notification_name");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel is created only once; later onCreate calls find it and reuse it.
            if (notificationManager.getNotificationChannel(str_notifyChannelID) == null)
            {
                NotificationChannel notificationChannel = new NotificationChannel(str_notifyChannelID,
                        str_notifyChannelName, NotificationManager.IMPORTANCE_NONE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Intent notificationIntent = new Intent(this, TwoNavActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, str_notifyChannelID);
        notificationBuilder.setSmallIcon(R.drawable.iconbar3);
        notificationBuilder.setContentIntent(pendingIntent);
        // Id 100 names the foreground notification; on API 26 and above its channel has to exist
        // first, which the block above ensures.
        startForeground(100, notificationBuilder.build());

        locationCallback = new LocationResultCallback(this);

        // The same SDK check picks the satellite API here, in onConnected and in onDestroy, so the
        // field used there is always the one built here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // API level 24 or higher
            gnssStatusCallback = new SatelliteStatusCallback(this);
        } else {
            gpsStatusListener = new GpsStatusListener(this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for one update every 1000 ms.
        locationRequest.setInterval(1000L); // update interval in milliseconds

        // Without fine location permission, neither location updates nor satellite callbacks are
        // requested.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Looper.myLooper() delivers the results on the thread that runs onConnected.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // API level 24 or higher
                locationManager.registerGnssStatusCallback(gnssStatusCallback);
            } else {
                locationManager.addGpsStatusListener(gpsStatusListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The null checks cover destruction before onStartCommand; clearing locationCallback
        // afterwards stops a second removal.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        // Unregisters whichever satellite callback the SDK check in onCreate built.
        if (locationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            } else {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
        }
        super.onDestroy();
    }

    final String formatSatelliteInfo(int prn, float elevation, float azimuth, float snr, boolean usedInFix) {
        // Each satellite becomes five zero-padded fields and a semicolon; elevation, azimuth and
        // signal are truncated to integers. Example: prn 7, elevation 45.9, azimuth 180.2, snr
        // 32.6, used in fix gives "007,045,180,032,1;".
        return String.format("%03d,%03d,%03d,%03d,%01d;", prn, (int) elevation, (int) azimuth, (int) snr, usedInFix ? 1 : 0);
    }

    /**
     * Suspension and connection failure are ignored, so no updates are requested unless
     * onConnected runs.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Synchronized on the service. It builds a client with the location API and this service as
     * both listeners, then starts an asynchronous connect that ends in onConnected or
     * onConnectionFailed.
     */
    private synchronized void connectApiClient() {

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        apiClient = builder.build();
        apiClient.connect();
    }
}
