/*
 * Stores one heart-rate value on the shared manager when run, on the UI thread where
 * HeartRateDataListener posts it. In verbose mode it logs positive rates, with the controller's
 * b() value, while a controller is set.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class HeartRateUpdater implements Runnable
{
  private final HeartRateDataListener listener;
  private final int             heartRate;

  HeartRateUpdater( HeartRateDataListener l, int rate )
  {
    listener = l;
    heartRate = rate;
  }

  @Override
  public void run()
  {
    listener.manager.heartRate = heartRate;
    if(TwoNavActivity.settings.verbose && listener.manager.heartRate > 0 && listener.manager.heartRateController != null)
      Log.i("ANT+", "TwoNavANT HRM ["+listener.manager.heartRateController.b()+"] " + listener.manager.heartRate);			    			    
  }
}
