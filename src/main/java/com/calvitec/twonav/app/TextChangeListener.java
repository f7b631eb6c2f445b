package com.calvitec.twonav.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;

import com.calvitec.twonav.TwoNavCommand;

class TextChangeListener implements TextWatcher {
	final TwoNavActivity	activity;

	// an inserted newline is forwarded to the engine as an Enter key press
	@Override
	public void onTextChanged (CharSequence text, int start, int before, int count) {
		int newline = -1;
		// Only the characters just inserted, from start to start plus count, are scanned.
		for (int i = start, n = start + count; i < n; i++) {
			if (text.charAt (i) == '\n') {
				newline = i;
				break;
			}
		}
		if (newline >= 0) {
			// Takes the newline out where it was typed and leaves the caret there. For example,
			// "S\nol" becomes "Sol" with the caret at 1.
			activity.hiddenEditText.setText (new StringBuilder (text).deleteCharAt (newline));
			activity.hiddenEditText.setSelection (newline);
			int key = TwoNavActivity.dispatchKey (activity, KeyEvent.KEYCODE_ENTER, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			Log.e("twonav","PGJ Sending POSTMESSAGE");
			// Posts two messages with the same key, 0x100 first and 0x101 second; keep that order.
			activity.PDAUIEnginePostMessage (0x100, key, 0);
			activity.PDAUIEnginePostMessage (0x101, key, 0);
		}
		else {
			// Any edit without a newline sends the full current text, not only the change.
			activity.PDAUIEnginePostMessageString (TwoNavCommand.COMMAND_MESSAGE, "compeEngine_modifyTextBoxValue", text.toString ());
		}
	}

	TextChangeListener (TwoNavActivity activity) { this.activity = activity; }

	@Override
	public void afterTextChanged (Editable text) {}

	@Override
	public void beforeTextChanged (CharSequence text, int start, int count, int after) {}
}
