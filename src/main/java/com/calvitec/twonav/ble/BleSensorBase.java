/*
 * Empty abstract type carrying only lint and target-API annotations, no members.
 */
package com.calvitec.twonav.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.ECLAIR)
public abstract class BleSensorBase {
}
