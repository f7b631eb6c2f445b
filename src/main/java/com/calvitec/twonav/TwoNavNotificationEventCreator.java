/*
 * Parcelable creator for TwoNavNotificationEvent: createFromParcel leaves all field reading to the
 * event's Parcel constructor, and newArray returns an array of nulls.
 */
package com.calvitec.twonav;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a TwoNavNotificationEvent from a parcel.
 */
class TwoNavNotificationEventCreator implements Parcelable.Creator<TwoNavNotificationEvent> {
	@Override
	public TwoNavNotificationEvent createFromParcel(Parcel in) {
		return new TwoNavNotificationEvent(in);
	}

	@Override
	public TwoNavNotificationEvent[] newArray(int size) {
		return new TwoNavNotificationEvent[size];
	}
}
