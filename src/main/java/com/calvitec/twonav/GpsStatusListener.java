/*
 * Satellite listener for the pre-API-24 path. On each satellite status event it reads the current
 * GpsStatus from the service's LocationManager, formats every satellite with the service's
 * formatter and passes the joined string to TwoNavActivity.UpdateSatellites; other event codes are
 * ignored.
 */
package com.calvitec.twonav;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import com.calvitec.twonav.app.TwoNavActivity;

class GpsStatusListener implements GpsStatus.Listener {
    final LocationService service;

    GpsStatusListener(LocationService service) {
        this.service = service;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                String satelliteInfo = "";
                GpsStatus status = this.service.locationManager.getGpsStatus(null);
                // A null status still sends an empty string, so the activity sees zero satellites.
                if (status != null) {
                    Iterable<GpsSatellite> satellites = status.getSatellites();
                    for (GpsSatellite satellite : satellites) {
                        satelliteInfo += service.formatSatelliteInfo(satellite.getPrn(), satellite.getElevation(), satellite.getAzimuth(), satellite.getSnr(), satellite.usedInFix());
                    }
                }
                TwoNavActivity.UpdateSatellites(satelliteInfo);
                return;
            }
        }
    }
}
