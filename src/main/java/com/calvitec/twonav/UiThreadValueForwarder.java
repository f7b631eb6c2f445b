/*
 * Forwards each value it receives to a CrankCadenceRunnable posted on the activity's UI thread;
 * the timestamp, flags and data state arguments are ignored.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class UiThreadValueForwarder implements com.dsi.ant.plugins.antplus.pcc.m
{
    final AntSensorManager owner;

    UiThreadValueForwarder(AntSensorManager manager)
    {
        owner = manager;
    }

    @Override
    public void a(long timestamp, EnumSet flags, com.dsi.ant.plugins.antplus.pcc.l dataState, BigDecimal value)
    {
        owner.activity.runOnUiThread(new CrankCadenceRunnable(this, value));
    }
}
