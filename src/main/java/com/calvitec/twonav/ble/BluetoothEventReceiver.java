/*
 * Translates system Bluetooth broadcasts and the app's own notification broadcast into TwoNav
 * commands and follow-up app broadcasts. onReceive first maps the action string to a local event
 * code, then switches on that code; the device extra is read for every event. Pairing requests are
 * answered with the supplied passkey and shown in a popup. Found devices are added once to the
 * controller's static list. ACL disconnects, adapter state changes and bond changes are
 * re-broadcast as app-specific intents through the owner's activity. Notification events are
 * serialised to bytes and sent as a command.
 */
package com.calvitec.twonav.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.calvitec.twonav.TwoNavCommand;
import com.calvitec.twonav.TwoNavNotificationEvent;

/**
 * Handles Bluetooth events
 */
class BluetoothEventReceiver extends BroadcastReceiver {

	/**
	 * Supplies the activity used for commands and broadcasts, plus the pairing helper; the
	 * receiver keeps no other state.
	 */
	final BluetoothController owner;
	
	BluetoothEventReceiver(BluetoothController owner) {
		this.owner = owner;
	}
	
	/**
	 * Local event codes used only as switch labels below; they are not values from the Bluetooth
	 * API.
	 */
	final static int PAIRING_REQUEST= 0;
	final static int DEVICE_FOUND = 1;
	final static int DISCOVERY_FINISHED = 2;
	final static int ACL_DISCONNECTED = 3;
	final static int STATE_CHANGED = 4;
	final static int BOND_STATE_CHANGED = 5;
	
	final static int BROADCAST_ACTION_NOTIFICATION = 6;
	
	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void onReceive(Context context, Intent intent) {

		// Stays -1 for actions not listed below, such as ACL connected or disconnect requested; -1
		// matches no case, so those broadcasts do nothing.
		int eventType = -1;
		String action = intent.getAction();
		
		if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
			eventType = PAIRING_REQUEST;
		}
		else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
			eventType = DEVICE_FOUND;
		}
		else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
			eventType = ACL_DISCONNECTED;
		}
		else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			eventType = DISCOVERY_FINISHED;
		}
		else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			eventType = STATE_CHANGED;
		}
		else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			eventType = BOND_STATE_CHANGED;
		}
		else if (action.equals("TN_NOTIFICATIONS_EVENTS")) {
			eventType = BROADCAST_ACTION_NOTIFICATION;
		}
		
		Intent bondStatusChangedIntent;
		BluetoothDevice device;
		int bondstate;
		
		// Read for every event, but only the pairing, found, disconnect and bond cases use it; for
		// the other actions the extra is normally absent and this is null.
		device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		switch (eventType)
		{
		case PAIRING_REQUEST:
		{
			// Defaults to 0 when the extra is missing. The same passkey is used as the pin and
			// shown to the user; for example, 123456 is set as the bytes "123456" and shown as
			// "Passkey to be used in phone 123456".
			int passkey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0);
			String showPasskeyMessage = "Passkey to be used in phone "+ passkey;
			Log.d("Bonded", device.getName());
			this.owner.setPairingPin(device,passkey);
			
			TwoNavCommand openPopup = new TwoNavCommand(this.owner.getActivity(), "openModalPopup", showPasskeyMessage);
			openPopup.execute();
		}
			break;
			
		case DEVICE_FOUND: // A device is found
		{			
			// BluetoothDevice equality compares addresses, so repeated ACTION_FOUND broadcasts for
			// one device leave a single entry.
			if (!BluetoothController.foundDevices.contains(device)){
				BluetoothController.foundDevices.add(device);	
			}
			Log.e("LDU BT", " Device Found: "+device.getName()+" | "+device.getAddress()+";");
			break;
		}
		case DISCOVERY_FINISHED:
			break;
			
		case BROADCAST_ACTION_NOTIFICATION:

			// A missing event or a missing activity skips the command; any exception from
			// serialising or executing it is logged and dropped.
			TwoNavNotificationEvent event = (TwoNavNotificationEvent) intent.getParcelableExtra("TwoNavNotificationEvent");

			if (event != null && owner.getActivity() != null) {
				try{
					byte[] byteEvent = event.toBytes();
					// The command receives both the byte array and its length.
					TwoNavCommand updateNotificationEvent = new TwoNavCommand(this.owner.getActivity(), "Notification_Event", byteEvent, byteEvent.length);
					updateNotificationEvent.execute();
				}catch(Exception e)
				{
					Log.e("LDU BT", "Exception on BROADCAST_ACTION_NAME: "+e.getMessage());
				}
			}
			break;
			
		// ACL is disconnected
		case ACL_DISCONNECTED:
		{
			// The device is attached so that listeners can tell which connection dropped.
			bondStatusChangedIntent = new Intent("CLOSE_BLUETOOTH_SOCKETS");
			bondStatusChangedIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			owner.getActivity().sendBroadcast(bondStatusChangedIntent);
			break;
		}
		// Bluetooth Adapter state changed
		case STATE_CHANGED:
		{
			// The -1 default matches none of the cases, so a state broadcast without the extra is
			// ignored.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state)
			{
			case BluetoothAdapter.STATE_ON: 
				{
					// The adapter state is reported to the command layer as "1" for on and "0" for
					// off; STATE_TURNING_ON is ignored.
					TwoNavCommand enableBluetooth = new TwoNavCommand(this.owner.getActivity(), "BluetoothAdapterStateChanged", "1");
					enableBluetooth.execute();
					// Broadcast that Bluetooth is on
					bondStatusChangedIntent = new Intent("BLUETOOTH_ON");
					owner.getActivity().sendBroadcast(bondStatusChangedIntent);
				}
				break;
			case BluetoothAdapter.STATE_TURNING_ON: break;
			case BluetoothAdapter.STATE_TURNING_OFF: 
				{
					// Ask BLE GATT clients to close
					Intent killClientIntent = new Intent("CLOSE_BLE_GATT_CLIENTS");	
					// The GATT close request is sent before the turning-off broadcast, so
					// listeners of the first can shut down clients while the adapter is still
					// going down.
					owner.getActivity().sendBroadcast(killClientIntent);
					
					// Broadcast that Bluetooth is turning off
					bondStatusChangedIntent = new Intent("BLUETOOTH_TURNING_OFF");
					owner.getActivity().sendBroadcast(bondStatusChangedIntent);
				}
				break;
			case BluetoothAdapter.STATE_OFF: 
			{
				TwoNavCommand enableBluetooth = new TwoNavCommand(this.owner.getActivity(), "BluetoothAdapterStateChanged", "0");
				enableBluetooth.execute();
				break;
			}
			}
			break;
		}
		// Bond is been created|removed
		case BOND_STATE_CHANGED:
		{
			// Dismiss bluetooth dialogs
			Intent closeDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			// Sent on every bond change, whatever the new state.
			owner.getActivity().sendBroadcast(closeDialogsIntent);
			
			// Check bond state
			bondstate = device.getBondState();
			// The default label covers every state other than BOND_NONE and BOND_BONDED, which in
			// practice is BOND_BONDING.
			switch (bondstate)
			{
			default:
				Log.e("LDU BTS","Device "+device.getName()+" is BONDING");
				break;
			// Bond not created
			case BluetoothDevice.BOND_NONE:
				// Only classic devices trigger the forget broadcast when a bond is removed; LE
				// devices are just logged, and dual-mode devices match neither check.
				if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)
				{
					bondStatusChangedIntent = new Intent("VELO_SERVER_FORGET_PAIRED_SMARTPHONE");
					owner.getActivity().sendBroadcast(bondStatusChangedIntent);
				}
				if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE)
				{
					Log.e("Ble Devices","Device "+device.getName()+" is NOT BONDED");
				}
				break;
			// Paired
			case BluetoothDevice.BOND_BONDED:
				// Only LE devices announce a new bond; classic bonds are not broadcast.
				if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE)
				{
					Log.d("Ble Devices","Device "+device.getName()+" is BONDED");
					bondStatusChangedIntent = new Intent("BLE_DEVICE_IS_BONDED");
					owner.getActivity().sendBroadcast(bondStatusChangedIntent);
				}
				break;
			}
			
			break;
		}
		}
	}
}
