/*
 * Drives one Bluetooth LE sensor connection and reports each state change to the app as a command.
 * A subclass supplies the service UUID, a GATT callback and its characteristic handling. connect
 * opens the GATT link and the callback feeds state changes to onConnectionState, which starts
 * service discovery once connected. discoverService then runs the subclass's findCharacteristic
 * and enableNotifications. Scans fill the controller's shared device list and are ended by a
 * delayed StopScanTask, while a registered receiver can disconnect the client or release its
 * semaphore.
 */
package com.calvitec.twonav.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.calvitec.twonav.TwoNavCommand;
import com.calvitec.twonav.app.TwoNavActivity;

import java.util.UUID;
import java.util.concurrent.Semaphore;

public abstract class BleSensorClient
{
    protected UUID serviceUuid = null;
    protected BluetoothGatt gatt = null;
    protected BluetoothGattService service = null;
    /**
     * Starts with zero permits; in the code here only the bonded broadcast handled by BleReceiver
     * adds one.
     */
    protected Semaphore semaphore = new Semaphore(0);
    /**
     * Set after a successful connect and cleared by disconnect; it decides whether a dropped link
     * is retried or the GATT is closed.
     */
    private boolean autoReconnect = false;
    protected SensorType sensorType;
    /**
     * Address of the current device, sent with every status command; empty before connect and
     * after disconnect.
     */
    private String deviceAddress = "";
    BleReceiver receiver;

    static final public UUID CLIENT_CONFIG_UUID    = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); // This is the Client Characteristic Configuration UUID to be used to enable/disable Notifications

    public BluetoothController  host;

    /**
     * One callback instance shared by startLeScan and StopScanTask, so the stop call targets the
     * same scan.
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);


    protected BleSensorClient(SensorType sensorType, BluetoothController host)
    {
        this.host = host;

        this.sensorType = sensorType;

        // The subclass override runs here, before the subclass's own field initialisers and
        // constructor body, so it must not depend on them.
        this.serviceUuid = this.getServiceUuid();

        this.receiver = new BleReceiver(this);

        IntentFilter filter = new IntentFilter();

        filter.addAction("CLOSE_BLE_GATT_CLIENTS");
        filter.addAction("BLE_DEVICE_IS_BONDED");

        // On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so other
        // apps cannot deliver these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            this.getActivity().registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            this.getActivity().registerReceiver(this.receiver, filter);
        }
    }


    protected abstract BluetoothGattCallback createGattCallback();

    protected abstract  UUID getServiceUuid();

    public BluetoothAdapter getBluetoothAdapter()
    {
        return this.host.getBluetoothAdapter();
    }

    public TwoNavActivity getActivity()
    {
        return this.host.getActivity();
    }

    /**
     * Returns true only when connectGatt yields a GATT object; false if Bluetooth is off, there is
     * no adapter or device, or connectGatt throws IllegalArgumentException or returns null.
     */
    public boolean connect(String address)
    {
        boolean result = false;

        Log.d("Ble Devices", "Connecting BLE device to address" + address);

        if (this.host.isBluetoothEnabled() && this.getBluetoothAdapter() != null)
        {
            Log.d("Ble Devices", "Getting device");
            BluetoothDevice device = this.getBluetoothAdapter().getRemoteDevice(address);

            if (device != null)
            {
                result = true;
            }
            else
            {
                result = false;
            }

            if (result)
            {
                Log.d("Ble Devices", "Connecting gatt");
                try
                {
                    BluetoothGattCallback gattCb = this.createGattCallback();
                    Log.d("Ble Devices", "Connecting to: " + device.getAddress());
                    // autoConnect is true, so Android keeps trying to connect in the background
                    // instead of failing on a first miss; state changes arrive through the
                    // subclass callback.
                    this.gatt = device.connectGatt(this.getActivity(), true, gattCb);
                    if (this.gatt != null)
                    {
                        // The address is stored before the CONNECTING report so that command
                        // already carries it.
                        this.deviceAddress = address;
                        this.onConnectionState(BluetoothAdapter.STATE_CONNECTING);
                        result = true;
                        this.autoReconnect = true;
                    }
                    else
                    {
                        result = false;
                    }
                }
                catch(IllegalArgumentException iae)
                {
                    iae.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }


    /**
     * Always returns true; when Bluetooth is off nothing is started.
     */
    public boolean startScan() {
        boolean result = true;

        if (this.host.isBluetoothEnabled())
        {
            // The shared list is emptied first so it holds only devices seen in this scan.
            BluetoothController.foundDevices.clear();
            Log.d("Ble Devices", "Clearing devices list");
            UUID[] uuids = {this.serviceUuid};
            this.getBluetoothAdapter().startLeScan(uuids, this.scanCallback);
            Log.d("Ble Devices", "Scan for BLE Devices Started");

            StopScanTask stopScanner = new StopScanTask(this);
            /* Let the scanner work for 3 seconds */
            this.host.getHandler().postDelayed(stopScanner, 3000);
        }
        return result;
    }

    /**
     * Acts on a connection state value, then always reports it to the app. CONNECTED starts
     * service discovery; DISCONNECTED either asks the existing GATT to reconnect, when
     * autoReconnect is set, or disconnects, closes and drops it. Other states are only reported.
     */
    public void onConnectionState(int newState)
    {
        Log.e("Ble Devices", "onConnectionStateChange newState=" + newState);
        if (newState == BluetoothAdapter.STATE_CONNECTED)
        {
            Log.e("Ble Devices", "Device connected");
            if (this.gatt != null)
            {
                Log.d("Ble Devices", "Discovering services");
                this.gatt.discoverServices();
            }
        }
        else if (newState == BluetoothAdapter.STATE_DISCONNECTED)
        {
            if(this.autoReconnect == true)
            {
                // A successful reconnect request is reported as CONNECTING instead of
                // DISCONNECTED; if the request fails, DISCONNECTED is reported.
                if(this.gatt.connect())
                {
                    newState = BluetoothAdapter.STATE_CONNECTING;
                    Log.v("Ble Devices", "Reconnection success");
                }
            }
            else
            {
                if (this.gatt != null)
                {
                    this.gatt.disconnect();
                    Log.d("Ble Devices", "Gatt Disconnected");
                    this.gatt.close();
                    Log.d("Ble Devices", "Gatt Closed");
                    this.gatt = null;
                    Log.d("Ble Devices", "Gatt NULL");
                }
            }
        }

        // Example: a HEART_RATE client that has just connected sends "/BLEService=0
        // /serviceStatus=2 /deviceAddress=" followed by its address, since STATE_CONNECTED is 2.
        String sensorStatusCommand = "/BLEService=" + this.sensorType.ordinal() + " /serviceStatus=" + newState;
        sensorStatusCommand += " /deviceAddress=" + this.deviceAddress;
        TwoNavCommand updateBleService = new TwoNavCommand(this.getActivity(), "updateBleServiceStatus", sensorStatusCommand);
        Log.e("Ble Devices", "Command status: " + sensorStatusCommand);
        updateBleService.execute();
    }
    /**
     * Maps codes 0 to 3 onto SensorType in ordinal order, so toSensorType(t.ordinal()) gives t
     * back; any other code, negatives included, gives HEART_RATE.
     */
    public static SensorType toSensorType(int sensorType)
    {
        SensorType result;
        switch(sensorType)
        {
            case 0:
                result = SensorType.HEART_RATE;
                break;
            case 1:
                result = SensorType.CADENCE_AND_CYCLING_SPEED;
                break;
            case 2:
                result = SensorType.CADENCE;
                break;
            case 3:
                result = SensorType.CYCLING_SPEED;
                break;
            default:
                result = SensorType.HEART_RATE;
                break;
        }
        return result;
    }

    /**
     * Uses its own numbering: 1 gives CADENCE and 2 gives CYCLING_SPEED, whereas toSensorType maps
     * 2 to CADENCE; codes outside 0 to 2 give HEART_RATE.
     */
    public static SensorKind toSensorKind(int sensorType)
    {
        SensorKind result;
        switch(sensorType)
        {
            case 0:
                result = SensorKind.HEART_RATE;
                break;
            case 1:
                result = SensorKind.CADENCE;
                break;
            case 2:
                result = SensorKind.CYCLING_SPEED;
                break;
            default:
                result = SensorKind.HEART_RATE;
                break;
        }
        return result;
    }

    /**
     * Called after discovery succeeds; looks the service up on the current GATT and enables
     * notifications only if the subclass then finds its characteristic. A missing service
     * disconnects the client; a null GATT is only logged.
     */
    public void discoverService(UUID uuid)
    {
        if (this.gatt != null)
        {
            Log.d("Ble Devices", "Getting Service from uuid " + uuid.toString());
            this.service = this.gatt.getService(uuid);
            if (this.service == null) {
                Log.e("LDU BLE", "Could not get Service");
                this.disconnect();
            }
            else
            {
                Log.d("Ble Devices", "Service successfully retrieved");
                if (this.findCharacteristic())
                {
                    this.enableNotifications();
                }

            }
        }
        else
        {
            Log.e("Ble Devices", "Service not retrieved. Gatt is null");
        }
    }
    protected abstract boolean findCharacteristic();



    /**
     * Needs a non-null gatt, which is used unchecked. The returned flag reflects only whether the
     * configuration descriptor was found; the setCharacteristicNotification result is logged and
     * then replaced. A null characteristic returns false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected boolean enableCharacteristic(BluetoothGattCharacteristic c, String cName)
    {
        boolean result = false;
        if(c != null)
        {
            result = this.gatt.setCharacteristicNotification(c, true);
            Log.d("Ble Devices", "Enabling " + cName + ": " + (result==true ? "OK" : "FAILED"));

            BluetoothGattDescriptor desc = c.getDescriptor(CLIENT_CONFIG_UUID);
            if (desc != null)
            {
                desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                this.gatt.writeDescriptor(desc);
                Log.d("Ble Devices", "ANCS " + cName + " enabled");
                result = true;
            }
            else
            {
                Log.e("Ble Devices", "Could not get descriptor " + cName);
                result = false;
            }
        }
        return result;
    }

    protected abstract void enableNotifications();

    /**
     * Mirror of enableCharacteristic writing DISABLE_NOTIFICATION_VALUE; it returns true in every
     * case, including a null characteristic or GATT.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected boolean disableCharacteristic(BluetoothGattCharacteristic c, String cName)
    {
        boolean result = true;
        if(c != null)
        {
            if(this.gatt != null)
            {
                boolean notificationSet = this.gatt.setCharacteristicNotification(c, false);

                Log.d("Ble Devices", "Disabling +" + cName + ": " + (notificationSet==true ? "OK" : "FAILED"));

                BluetoothGattDescriptor desc = c.getDescriptor(CLIENT_CONFIG_UUID);
                if (desc != null)
                {
                    desc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    this.gatt.writeDescriptor(desc);
                    Log.d("Ble Devices", cName + " notifications disabled");

                }
                else
                {
                    Log.e("Ble Devices", "Could not get descriptor " + cName);
                }
            }
        }
        return result;
    }

    protected abstract void disableNotifications();


    /**
     * Clears autoReconnect first so the DISCONNECTED handling closes the GATT instead of
     * reconnecting, and disables notifications before that while the GATT still exists. The
     * address is cleared last so the status command still includes it. Always returns true.
     */
    public boolean disconnect()
    {
        this.autoReconnect = false;
        Log.d("Ble Devices", "Disconnecting BLE Device");
        this.disableNotifications();
        this.onConnectionState(BluetoothAdapter.STATE_DISCONNECTED);
        this.deviceAddress = "";
        return true;
    }



}
