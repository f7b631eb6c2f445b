package com.calvitec.twonav;

import java.util.EnumSet;

/**
 * Receives each callback through method a and posts a PowerUpdateRunnable holding the accumulated
 * and instantaneous power to the manager's activity UI thread, so the manager's fields are written
 * only there.
 */
class AntPowerListener implements com.dsi.ant.plugins.antplus.pcc.r {
    final AntSensorManager manager;

    AntPowerListener(AntSensorManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(final long estTimestamp, EnumSet eventFlags, long eventCount, final int instantaneousPower, long accumulatedPower) {
        this.manager.activity.runOnUiThread(new PowerUpdateRunnable(this, accumulatedPower, instantaneousPower));
    }
}
