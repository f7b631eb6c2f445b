/*
 * Runnable that opens the soft keyboard once per request and reports it to the engine with message
 * 0x402 and argument 1.
 */
package com.calvitec.twonav.app;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
	final TwoNavJNI	jni;

	ShowKeyboardRunnable (TwoNavJNI jni) { this.jni = jni; }

	@Override
	public void run () {
        InputMethodManager	imm = (InputMethodManager)jni.activity.getSystemService (Context.INPUT_METHOD_SERVICE);
        // Skipped while keyboardRequested is set, so repeated show requests toggle the keyboard
        // only once.
        if (imm != null && ! jni.activity.keyboardRequested) {
        	// Hides any keyboard on the shown view's window first, so the toggle that follows
        	// opens it rather than closing it.
        	imm.hideSoftInputFromWindow((TwoNavActivity.settings.openGl ? TwoNavActivity.openGlView : TwoNavActivity.softwareView).getWindowToken(), 0);
        	imm.toggleSoftInput (0, 0);
			// Set here; the hide runnable clears it and posts 0x402 with argument 0.
			jni.activity.keyboardRequested = true;
			jni.activity.PDAUIEnginePostMessage (0x402, 1, 0);
			if (TwoNavActivity.settings.logEnabled) { Log.v ("twonav", "*****_________________JNI_ShowVirtualKeyboardCallBack() SHOW OK"); }
		}
	}
}
