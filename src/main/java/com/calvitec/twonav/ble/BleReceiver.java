/*
 * Routes the two broadcast actions BleSensorClient registers for to that client: a close request
 * disconnects it and a bonded notice releases one semaphore permit; other actions are ignored.
 */
package com.calvitec.twonav.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BleReceiver extends BroadcastReceiver {
    /**
     * The client that registered this receiver and receives its actions.
     */
    final BleSensorClient host;
    BleReceiver(BleSensorClient host)
    {
        this.host = host;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        switch(action)
        {
            case "CLOSE_BLE_GATT_CLIENTS" :
                // Disconnect the device
                this.host.disconnect();
                break;
            case "BLE_DEVICE_IS_BONDED":
                // Device is bonded: release the semaphore
                this.host.semaphore.release();
                break;
            default:
                break;
        }
    }
}
