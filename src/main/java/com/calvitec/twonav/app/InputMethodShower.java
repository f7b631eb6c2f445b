/*
 * Runnable that either shows the soft keyboard over a positioned hidden edit field or hides that
 * field, depending on the activity's imeActive flag. While active it sets the field's entity type
 * and text from the activity, places it at the top with margins built from the scroll and edit
 * fields, moves the caret to the end, focuses it and forces the keyboard open. When inactive it
 * only hides the field, and only if one exists.
 */
package com.calvitec.twonav.app;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class InputMethodShower implements Runnable {
	final TwoNavActivity	activity;

	InputMethodShower (TwoNavActivity activity) { this.activity = activity; }

	@Override
	public void run () {
		InputMethodManager	imm = (InputMethodManager)activity.getSystemService (Context.INPUT_METHOD_SERVICE);
		if (activity.imeActive) {
			TwoNavActivity.setEntityType (activity, activity.editEntityType);
			activity.hiddenEditText.setText (activity.lastText);
			activity.editLayoutParams.gravity = Gravity.TOP;
			// setMargins takes left, top, right, bottom, so editWidth and editHeight become the
			// right and bottom margins, not a size.
			activity.editLayoutParams.setMargins (activity.scrollX, activity.scrollY, activity.editWidth, activity.editHeight);
			Log.e("twonav","***** edittext "+activity.scrollX+" "+activity.scrollY+" "+activity.editWidth+" "+activity.editHeight+" ");
			activity.hiddenEditText.setLayoutParams (activity.editLayoutParams);
			activity.hiddenEditText.bringToFront ();
			activity.hiddenEditText.setSelection (activity.hiddenEditText.getText ().length ());
			activity.hiddenEditText.setVisibility (View.VISIBLE);
			activity.hiddenEditText.requestFocus ();
			activity.hiddenEditText.setSelection (activity.hiddenEditText.getText ().length ());
			imm.showSoftInput (activity.hiddenEditText, InputMethodManager.SHOW_FORCED);
		}
		else if (activity.hiddenEditText != null)
			activity.hiddenEditText.setVisibility (View.GONE);
	}
}
