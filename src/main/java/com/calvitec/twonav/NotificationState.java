package com.calvitec.twonav;

/**
 * What happened to a notification. TwoNavNotificationEvent.toBytes sends the ordinal.
 */
public enum NotificationState {
	POSTED,
	REMOVED
}
