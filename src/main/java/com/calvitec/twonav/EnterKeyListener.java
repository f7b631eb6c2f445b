/*
 * Consumes only the Enter key-down by returning true; every other key event, including the Enter
 * key-up, passes on unhandled. The view argument is ignored.
 */
package com.calvitec.twonav;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    EnterKeyListener(TwoNavGLSurfaceView view) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent mKeyEvent) {
        if(mKeyEvent.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER)
            return true;
        return false;
    }
}
