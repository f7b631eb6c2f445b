/*
 * Listens to one phone sensor for a PhoneSensors owner and keeps the latest reading in value.
 * Pressure is converted from hPa to Pa, temperature from Celsius to Kelvin and proximity from cm
 * to m; humidity and any other type pass through unchanged. The constructor registers with the
 * owner's SensorManager as soon as a sensor is given, and unregisterSensor undoes that.
 */
package com.calvitec.twonav;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class SensorReader implements SensorEventListener {
    final PhoneSensors owner;
    int sensorDelay;
    Sensor sensor;
    float value;

    SensorReader(PhoneSensors owner, Sensor sensor, int sensorDelay) {
        this.owner = owner;
        this.sensorDelay = sensorDelay;
        this.sensor = sensor;
        // With a null sensor nothing is registered, value stays 0, and unregisterSensor returns
        // false.
        if (this.sensor != null)
            owner.sensorManager.registerListener(this, this.sensor, this.sensorDelay);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the first element of the event values is used.
        float valueForward = event.values[0];
        switch (sensor.getType()) {
            case Sensor.TYPE_PRESSURE:
                //Device returns pressure in hPa (mbar) unit, but for application we need specify pressure in Pa
                if(TwoNavActivity.settings.enabled == true) {
                    Log.i("twonav", "PRESSURE VALUE = " + valueForward + " mbar");
                }
                // Example: 1013.25 hPa becomes 101325 Pa.
                valueForward = valueForward * 100;
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                if(TwoNavActivity.settings.enabled == true) {
                    Log.i("twonav", "HUMIDITY VALUE = " + valueForward + "%");
                }
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                if(TwoNavActivity.settings.enabled == true) {
                    Log.i("twonav", "AMBIENT VALUE = " + valueForward + " C");
                }
                // Example: 20 C becomes 293.15 K.
                valueForward = valueForward + 273.15f;
                break;
            case Sensor.TYPE_PROXIMITY:
                if(TwoNavActivity.settings.enabled == true) {
                    Log.i("twonav", "PROXIMITY VALUE = " + valueForward + " cm");
                }
                // Example: 5 cm becomes 0.05 m.
                valueForward = valueForward / 100;
                break;
        }
        this.value = valueForward;

    }

    /**
     * Returns true only when a sensor was there to unregister.
     */
    public boolean unregisterSensor() {
        if (sensor == null)
            return false;
        owner.sensorManager.unregisterListener(this, sensor);
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
