package com.calvitec.twonav;

/**
 * Posted to the UI thread by connectDevice: connects the sensor of that type code.
 */
class NotificationPostTask implements Runnable {
	final AntSensorManager manager;
	final int sensorType;
	final int deviceId;
	final boolean search;

	NotificationPostTask(AntSensorManager manager, int sensorType, int deviceId, boolean search) {
		this.manager = manager;
		this.sensorType = sensorType;
		this.deviceId = deviceId;
		this.search = search;
	}

	@Override
	public void run() {
		manager.connectSensor(manager.sensorTypeFor(sensorType), deviceId, search);
	}
}
