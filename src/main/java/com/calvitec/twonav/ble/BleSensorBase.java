package com.calvitec.twonav.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;

/**
 * Holds no members or behaviour. It only carries lint and target API annotations.
 */
@SuppressLint("InlinedApi")
@TargetApi(5)
public abstract class BleSensorBase {
}
