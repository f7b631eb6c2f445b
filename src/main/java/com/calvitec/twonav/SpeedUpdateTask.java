/*
 * Runs on the UI thread and stores the received BigDecimal in manager.speed as a float. Logging
 * needs logAnt, a positive speed and a non-null speedController; that last check keeps the b()
 * call from failing.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

class SpeedUpdateTask implements Runnable
{
    final BigDecimal speedValue;
    final SpeedDataReceiver owner;

    SpeedUpdateTask(SpeedDataReceiver receiver, BigDecimal value)
    {
        owner = receiver;
        speedValue = value;
    }

    @Override
    public void run()
    {
        owner.manager.speed = speedValue.floatValue();
        if(TwoNavActivity.settings.logAnt && owner.manager.speed > 0 && owner.manager.speedController != null) Log.i("ANT+", "TwoNavANT SPD [" + owner.manager.speedController.b() + "] " + owner.manager.speed);
    }
}
