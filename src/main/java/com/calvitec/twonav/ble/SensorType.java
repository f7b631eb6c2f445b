/*
 * Ordinals 0 to 3 match toSensorType codes and status command numbers.
 */
package com.calvitec.twonav.ble;

public enum SensorType {
    HEART_RATE,
    CADENCE_AND_CYCLING_SPEED,
    CADENCE,
    CYCLING_SPEED
}
