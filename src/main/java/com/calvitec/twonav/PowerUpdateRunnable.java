/*
 * Copies one accumulated and one instantaneous power reading into the sensor manager's fields when
 * run, which AntPowerListener arranges on the UI thread, and logs both when settings.enabled is
 * set.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class PowerUpdateRunnable implements Runnable {
    final AntPowerListener owner;
    final long accumulatedPower;
    final int instantaneousPower;

    PowerUpdateRunnable(AntPowerListener owner, long accumulatedPower, int instantaneousPower) {
        this.owner = owner;
        this.accumulatedPower = accumulatedPower;
        this.instantaneousPower = instantaneousPower;
    }

    @Override
    public void run() {
        // Both fields are written in the same run, so UI-thread readers see a matched pair.
        owner.manager.accumulatedPower = this.accumulatedPower;
        owner.manager.instantaneousPower = this.instantaneousPower;
        if (TwoNavActivity.settings.enabled) {
            Log.i("ANT+", "TwoNavANT AccumulatedPower  = " + owner.manager.accumulatedPower);
            Log.i("ANT+", "TwoNavANT InstantaneousPower  = " + owner.manager.instantaneousPower);
        }
    }
}
