/*
 * GnssStatus callback used on API 24 and above. On each status change it formats every reported
 * satellite through the service's formatter and sends the joined string to
 * TwoNavActivity.UpdateSatellites; start, stop and first-fix events are ignored.
 */
package com.calvitec.twonav;

import android.location.GnssStatus;

import com.calvitec.twonav.app.TwoNavActivity;

class SatelliteStatusCallback extends GnssStatus.Callback {
    final LocationService service;

    SatelliteStatusCallback(LocationService service) {
        this.service = service;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onFirstFix(int timeToFirstFix) {
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        int count = status.getSatelliteCount();
        String satelliteInfo = "";
        for (int i = 0; i < count; ++i) {
            // Carrier-to-noise density in dB-Hz fills the field the legacy listener fills with
            // SNR, and the formatter truncates it to an integer.
            float snr = status.getCn0DbHz(i);
            float elevation = status.getElevationDegrees(i);
            float azimuth = status.getAzimuthDegrees(i);
            int prn = status.getSvid(i);
            boolean usedInSolution = status.usedInFix(i);
            satelliteInfo += service.formatSatelliteInfo(prn, elevation, azimuth, snr, usedInSolution);
        }
        TwoNavActivity.UpdateSatellites(satelliteInfo);
    }
}
