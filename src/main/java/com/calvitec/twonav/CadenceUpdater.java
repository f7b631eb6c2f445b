/*
 * Copies one cadence reading, converted from BigDecimal to float, into the shared manager; in
 * verbose mode it also logs readings above zero while a cadence controller is set, including that
 * controller's b() value.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

class CadenceUpdater implements Runnable
{
  private final SpeedEventListener listener;
  private final BigDecimal  cadence;

  CadenceUpdater(SpeedEventListener l, BigDecimal c )
  {
    listener = l;
    cadence = c;
  }

  @Override
  public void run()
  {
    listener.manager.cadence = cadence.floatValue();
    if(TwoNavActivity.settings.verbose && listener.manager.cadence > 0 && listener.manager.cadenceController != null)
      Log.i("ANT+", "TwoNavANT CAD ["+listener.manager.cadenceController.b()+"] " + listener.manager.cadence);			    
  }
}
