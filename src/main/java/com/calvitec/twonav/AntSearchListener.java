package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch;

class AntSearchListener implements com.dsi.ant.plugins.antplus.pcc.b1
{
   final AntSensorManager owner;

   AntSearchListener(AntSensorManager manager)
   {
      owner = manager;
   }

   @Override
   public void a(com.dsi.ant.plugins.antplus.pcc.a1 rssiSupport)
   {
      if(rssiSupport == com.dsi.ant.plugins.antplus.pcc.a1.UNAVAILABLE)
      {
         // A duration of 0 is Toast.LENGTH_SHORT. Only UNAVAILABLE and UNKNOWN_OLDSERVICE show a
         // message; other values are silent.
         android.widget.Toast.makeText(owner.activity.getApplicationContext(), "Rssi information not available.", 0).show();
      } else
      if(rssiSupport == com.dsi.ant.plugins.antplus.pcc.a1.UNKNOWN_OLDSERVICE)
      {
         android.widget.Toast.makeText(owner.activity.getApplicationContext(), "Rssi might be supported. Please upgrade the plugin service.", 0).show();
      }
   }

   @Override
   public void a(com.dsi.ant.plugins.antplus.pcc.g1.e stopReason)
   {
      if(TwoNavActivity.settings.debugLog) Log.i("ANT+", (new StringBuilder()).append("TwoNavANT onSearchStopped ").append(stopReason.toString()).toString());
   }

   @Override
   public void a(MultiDeviceSearch.MultiDeviceSearchResult result)
   {
      // Every result is appended without a duplicate check. SearchRestartTask clears this list
      // when a new search starts.
      owner.scannedDevices.add(result);
      if(TwoNavActivity.settings.debugLog) Log.i("ANT+", (new StringBuilder()).append("TwoNavANT scanFound (").append(result.b()).append(") [").append(result.a()).append("] ").append(result.d).toString());
   }
}
