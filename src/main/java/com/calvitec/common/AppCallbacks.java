/*
 * Contract a host supplies: its activity, a sender id, registration saving and dialogs.
 */
package com.calvitec.common;

import android.app.Activity;

public interface AppCallbacks {
	Activity getActivity();
	String getSenderId();
	void saveRegistrationId(String _id);
	void showDialog(String _title, String _message);
}
