package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

/**
 * Stores a crank cadence value into owner.owner on the thread that runs it, converting the
 * BigDecimal to float, and logs the stored value when settings.enabled is set.
 */
class CrankCadenceRunnable implements Runnable {
    final UiThreadValueForwarder owner;
    final BigDecimal crankCadence;

    CrankCadenceRunnable(UiThreadValueForwarder owner, BigDecimal crankCadence) {
        this.owner = owner;
        this.crankCadence = crankCadence;
    }

    @Override
    public void run() {
        owner.owner.calculatedCrankCadence = this.crankCadence.floatValue();
        if (TwoNavActivity.settings.enabled) {
            Log.i("ANT+", "TwoNavANT CalculatedCrankCadence  = " + owner.owner.calculatedCrankCadence);
        }
    }
}
