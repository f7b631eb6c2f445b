/*
 * Three kinds, indexed 0 to 2 by BleSensorClient.toSensorKind.
 */
package com.calvitec.twonav.ble;

public enum SensorKind
{
    HEART_RATE,
    CADENCE,
    CYCLING_SPEED
}
