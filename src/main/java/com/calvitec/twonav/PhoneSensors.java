/*
 * Discovers the phone's pressure, light, ambient temperature, proximity and relative humidity
 * sensors once, at construction, and wraps each one found in a SensorReader that shares a single
 * sampling delay. Callers then use hasSensor to test whether a type was found and getSensorValue
 * to read that reader's latest stored value. finalize asks each reader that exists to unregister.
 */
package com.calvitec.twonav;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.Iterator;
import java.util.List;

public class PhoneSensors
{

    TwoNavActivity activity;
    SensorManager sensorManager;
    /**
     * Raw list of every sensor the SensorManager reports, walked by the constructor.
     */
    List sensors;
    /**
     * A null reader means no sensor of that type was found; hasSensor relies on this.
     */
    private SensorReader pressureSensor = null;
    private SensorReader humiditySensor = null;
    private SensorReader ambientSensor = null;
    private SensorReader proximitySensor = null;
    private SensorReader lightSensor = null;

    public PhoneSensors(TwoNavActivity activity)
    {
        int speed;

        this.activity = activity;

        sensorManager = (SensorManager) activity.getSystemService(
                Context.SENSOR_SERVICE);

        if (sensorManager != null)
        {
            sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        }

        // From Gingerbread on, the platform accepts a delay in microseconds, so 1000000 asks for
        // about one sample per second; older levels fall back to the SENSOR_DELAY_NORMAL constant.
        if (activity.apiLevel >= Build.VERSION_CODES.GINGERBREAD)
        {
            speed = 1000000;// 1000 millisec in microsec
        }
        else
        {
            speed = SensorManager.SENSOR_DELAY_NORMAL;
        }

        // Each sensor is examined once, in the order the SensorManager lists them.
        Iterator iterator = sensors.iterator();

        while (iterator.hasNext())
        {
            Sensor sensor = (Sensor) iterator.next();
            int sType = sensor.getType();
            // Other sensor types are skipped; if the list holds several sensors of one type, the
            // last one seen replaces the earlier reader.
            switch (sType)
            {
                case Sensor.TYPE_PRESSURE:
                    if (TwoNavActivity.settings.debugLog)
                    {
                        Log.i("twonav", "Has pressure sensor");
                    }
                    pressureSensor = new SensorReader(this, sensor, speed);
                    break;

                case Sensor.TYPE_LIGHT:
                    if (TwoNavActivity.settings.debugLog)
                    {
                        Log.i("twonav", "Has light sensor");
                    }
                    lightSensor = new SensorReader(this, sensor, speed);
                    break;

                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    if (TwoNavActivity.settings.debugLog)
                    {
                        Log.i("twonav", "Has ambient sensor");
                    }
                    ambientSensor = new SensorReader(this, sensor, speed);
                    break;

                case Sensor.TYPE_PROXIMITY:
                    if (TwoNavActivity.settings.debugLog)
                    {
                        Log.i("twonav", "Has proximity sensor");
                    }
                    proximitySensor = new SensorReader(this, sensor, speed);
                    break;

                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    if (TwoNavActivity.settings.debugLog)
                    {
                        Log.i("twonav", "Has Relative Humidity sensor");
                    }
                    humiditySensor = new SensorReader(this, sensor, speed);
                    break;
            }
        }

    }

    /**
     * Returns -1 when the type is not one of the five handled or no sensor of that type was found;
     * otherwise the reader's current value field, e.g. pressureSensor.value for TYPE_PRESSURE.
     */
    public float getSensorValue(int sType)
    {
        float value = -1;
        // The hasSensor check keeps the switch below from dereferencing a null reader.
        if (hasSensor(sType))
        {
            switch (sType)
            {
                case Sensor.TYPE_PRESSURE:
                    value = pressureSensor.value;
                    break;

                case Sensor.TYPE_LIGHT:
                    value = lightSensor.value;
                    break;

                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    value = ambientSensor.value;
                    break;

                case Sensor.TYPE_PROXIMITY:
                    value = proximitySensor.value;
                    break;

                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    value = humiditySensor.value;
                    break;
            }
        }
        return value;
    }

    /**
     * True only for the five handled types whose reader was created; any other type id gives
     * false.
     */
    public boolean hasSensor(int sType)
    {
        boolean value = false;
        switch (sType)
        {
            case Sensor.TYPE_PRESSURE:
                if (pressureSensor != null)
                {
                    value = true;
                }
                break;

            case Sensor.TYPE_LIGHT:
                if (lightSensor != null)
                {
                    value = true;
                }
                break;

            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                if (ambientSensor != null)
                {
                    value = true;
                }
                break;

            case Sensor.TYPE_PROXIMITY:
                if (proximitySensor != null)
                {
                    value = true;
                }
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                if (humiditySensor != null)
                {
                    value = true;
                }
                break;
        }

        return value;

    }

    /**
     * Called by the garbage collector before reclaiming this object, not at a fixed point; null
     * readers are skipped because those sensors were never found.
     */
    @Override
    public void finalize()
    {
        if (humiditySensor != null)
        {
            humiditySensor.unregisterSensor();
        }
        if (pressureSensor != null)
        {
            pressureSensor.unregisterSensor();
        }
        if (lightSensor != null)
        {
            lightSensor.unregisterSensor();
        }
        if (ambientSensor != null)
        {
            ambientSensor.unregisterSensor();
        }
        if (proximitySensor != null)
        {
            proximitySensor.unregisterSensor();
        }
    }

}
