package com.calvitec.twonav.app;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardRunnable implements Runnable {
	final TwoNavJNI	jni;

	HideKeyboardRunnable (TwoNavJNI jni) { this.jni = jni; }

	@Override
	public void run () {
        InputMethodManager	imm = (InputMethodManager)jni.activity.getSystemService (Context.INPUT_METHOD_SERVICE);
        // Unlike the show path, this runs even when keyboardRequested is already false.
        if (imm != null) {
			// Uses the window token of the view on screen: the OpenGL view in OpenGL mode, otherwise
			// the software view.
			imm.hideSoftInputFromWindow((TwoNavActivity.settings.openGl ? TwoNavActivity.openGlView : TwoNavActivity.softwareView).getWindowToken(), 0);
			jni.activity.keyboardRequested = false;
			// Posts 0x402 with 0, the counterpart of the show path's 1.
			jni.activity.PDAUIEnginePostMessage (0x402, 0, 0);
			if (TwoNavActivity.settings.logEnabled) { Log.v ("twonav", "*****_________________JNI_HideVirtualKeyboardCallBack() HIDE OK"); }
        }
	}
}
