/*
 * Run on the UI thread for PedalSmoothnessStatusReceiver, it turns both BigDecimal smoothness
 * values into floats, writes them into the manager, and logs the pair when settings.enabled is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

/**
 * Stores the left and right pedal smoothness on the UI thread.
 */
class PedalSmoothnessUpdater implements Runnable
{
	final PedalSmoothnessStatusReceiver owner;
	final BigDecimal leftSmoothness;
	final BigDecimal rightSmoothness;

	PedalSmoothnessUpdater(PedalSmoothnessStatusReceiver owner, BigDecimal leftSmoothness, BigDecimal rightSmoothness)
	{
		this.owner = owner;
		this.leftSmoothness = leftSmoothness;
		this.rightSmoothness = rightSmoothness;
	}

	@Override
	public void run()
	{
		// Both sides are written in the same UI-thread run, so code reading them on that thread
		// never sees a left value from one event with a right value from another.
		owner.owner.leftPedalSmoothness = leftSmoothness.floatValue();
		owner.owner.rightPedalSmoothness = rightSmoothness.floatValue();
		if (TwoNavActivity.settings.enabled)
			Log.i("ANT+", "TwoNavANT PedalSmoothness = " + owner.owner.leftPedalSmoothness + " / " + owner.owner.rightPedalSmoothness);
	}
}
