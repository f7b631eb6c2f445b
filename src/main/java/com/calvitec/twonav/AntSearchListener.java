/*
 * Relays three callbacks to the AntSensorManager it is built with: it shows a short toast for two
 * of the a1 values, logs the stop reason when debug logging is on, and stores each
 * MultiDeviceSearchResult in the manager's scannedDevices list.
 */
package com.calvitec.twonav;

import android.util.Log;
import android.widget.Toast;

import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch;

class AntSearchListener implements com.dsi.ant.plugins.antplus.pcc.b1
{
   /**
    * Shared manager; its activity supplies the toast context and its scannedDevices list collects
    * results.
    */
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
         // Only UNAVAILABLE and UNKNOWN_OLDSERVICE show a message; other values are silent.
         Toast.makeText(owner.activity.getApplicationContext(), "Rssi information not available.", Toast.LENGTH_SHORT).show();
      } else
      if(rssiSupport == com.dsi.ant.plugins.antplus.pcc.a1.UNKNOWN_OLDSERVICE)
      {
         Toast.makeText(owner.activity.getApplicationContext(), "Rssi might be supported. Please upgrade the plugin service.", Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   public void a(com.dsi.ant.plugins.antplus.pcc.g1.e stopReason)
   {
      if(TwoNavActivity.settings.debugLog) Log.i("ANT+", "TwoNavANT onSearchStopped " + stopReason);
   }

   @Override
   public void a(MultiDeviceSearch.MultiDeviceSearchResult result)
   {
      // Appended without a duplicate check; SearchRestartTask clears this same list each time it
      // builds a new scanner.
      owner.scannedDevices.add(result);
      if(TwoNavActivity.settings.debugLog) Log.i("ANT+", "TwoNavANT scanFound (" + result.b() + ") [" + result.a() + "] " + result.d);
   }
}
