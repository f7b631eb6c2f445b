/*
 * Runnable that copies a left and right torque effectiveness pair, as floats, onto the object
 * reached through the receiver's owner field, then logs both values when debug logging is enabled.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

class TorqueEffectivenessUpdater
	implements Runnable
{
	final PedalSmoothnessReceiver	owner;
	final BigDecimal				leftTorque;
	final BigDecimal				rightTorque;

	TorqueEffectivenessUpdater( PedalSmoothnessReceiver receiver, BigDecimal left, BigDecimal right)
	{
		owner = receiver;
		leftTorque = left;
		rightTorque = right;
	}

	@Override
	public void run()
	{
		// floatValue rounds to float precision, and a value beyond float range becomes infinity.
		owner.owner.leftTorqueEffectiveness = this.leftTorque.floatValue();
		owner.owner.rightTorqueEffectiveness = this.rightTorque.floatValue();
		if( TwoNavActivity.settings.enabled)
		{
		Log.i("ANT+", "TwoNavANT LeftTorqueEffectiveness = " + owner.owner.leftTorqueEffectiveness);
		Log.i( "ANT+", "TwoNavANT RightTorqueEffectiveness = " + owner.owner.rightTorqueEffectiveness);
		}
	}
}
