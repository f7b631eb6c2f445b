/*
 * Global layout listener that forwards every layout pass of the observed view tree to its
 * resizer's adjustForKeyboard.
 */
package com.calvitec.twonav.app;

import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final KeyboardResizer	owner;

	KeyboardLayoutListener (KeyboardResizer owner) { this.owner = owner; }

	@Override
	public void onGlobalLayout () { owner.adjustForKeyboard(); }
}
