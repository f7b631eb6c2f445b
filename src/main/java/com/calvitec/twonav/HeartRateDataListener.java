/*
 * Takes the computed heart rate from each callback and posts it in a HeartRateUpdater to the
 * activity's UI thread. The timestamp, flags, beat count, event time and data state are ignored.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class HeartRateDataListener implements com.dsi.ant.plugins.antplus.pcc.o0
{
  final AntSensorManager      manager;

  HeartRateDataListener( AntSensorManager ref )
  {
    manager = ref;
  }

  @Override
  public void a( long estTimestamp,  
      EnumSet eventFlags,
      int computedHeartRate,
      long heartBeatCount,
      BigDecimal heartBeatEventTime,	
      com.dsi.ant.plugins.antplus.pcc.n0 dataState)
  {         
    manager.activity.runOnUiThread(new HeartRateUpdater(this, computedHeartRate));
  }
}
