package com.calvitec.twonav.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;

class TextChangeListener implements TextWatcher {
	final TwoNavActivity	activity;

	// an inserted newline is forwarded to the engine as an Enter key press
	@Override
	public void onTextChanged (CharSequence text, int start, int before, int count) {
		boolean newline = false;
		// Only the characters just inserted, from start to start plus count, are scanned.
		for (int i = start, n = start + count; i < n; i++) {
			if (text.charAt (i) == '\n') {
				newline = true;
				break;
			}
		}
		if (newline) {
			// Drops the last character, so the newline is expected at the end. For example, "ab\n"
			// becomes "ab" with the caret at 2.
			activity.hiddenEditText.setText (text.subSequence (0, text.length () - 1));
			activity.hiddenEditText.setSelection (text.length () - 1);
			int key = TwoNavActivity.dispatchKey (activity, KeyEvent.KEYCODE_ENTER, new KeyEvent (KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER));
			Log.e("twonav","PGJ Sending POSTMESSAGE");
			// Posts two messages with the same key, 0x100 first and 0x101 second; keep that order.
			activity.PDAUIEnginePostMessage (0x100, key, 0);
			activity.PDAUIEnginePostMessage (0x101, key, 0);
		}
		else {
			// Any edit without a newline sends the full current text, not only the change.
			activity.PDAUIEnginePostMessageString (0x405, "compeEngine_modifyTextBoxValue", text.toString ());
		}
	}

	TextChangeListener (TwoNavActivity activity) { this.activity = activity; }

	@Override
	public void afterTextChanged (Editable text) {}

	@Override
	public void beforeTextChanged (CharSequence text, int start, int count, int after) {}
}
