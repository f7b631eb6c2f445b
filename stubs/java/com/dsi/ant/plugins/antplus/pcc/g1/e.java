/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): answers to an access request and reasons a search stopped. */
package com.dsi.ant.plugins.antplus.pcc.g1;

public enum e {
	ADAPTER_NOT_DETECTED,
	ALREADY_SUBSCRIBED,
	BAD_PARAMS,
	CHANNEL_NOT_AVAILABLE,
	DEPENDENCY_NOT_INSTALLED,
	DEVICE_ALREADY_IN_USE,
	SEARCH_TIMEOUT,
	OTHER_FAILURE,
	USER_CANCELLED,
	SUCCESS,
	UNRECOGNIZED
}
