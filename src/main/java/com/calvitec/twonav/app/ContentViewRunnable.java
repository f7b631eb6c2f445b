/*
 * Runnable that, when the shared OpenGL view reports it should attach, makes it the activity's
 * content view and then tells the view it was attached.
 */
package com.calvitec.twonav.app;

class ContentViewRunnable implements Runnable {
	final TwoNavJNI	jni;
	
	ContentViewRunnable (TwoNavJNI jni) { this.jni = jni; }

	@Override
	public void run () {
        if (TwoNavActivity.openGlView.shouldAttach ()) {
			jni.activity.setContentView (TwoNavActivity.openGlView);
			TwoNavActivity.openGlView.onAttached ();
		}
	}
}
