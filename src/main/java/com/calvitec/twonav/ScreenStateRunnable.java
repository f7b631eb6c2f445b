package com.calvitec.twonav;

import com.calvitec.twonav.app.TwoNavActivity;

class ScreenStateRunnable implements Runnable {
    final int screenState;

    ScreenStateRunnable(KeepScreenOnController owner, int screenState) {
        this.screenState = screenState;
    }

    @Override
    public void run() {
        // 0 keeps the screen on; any other value lets it turn off.
        boolean keepOn = screenState == 0;
        // The view on screen carries the flag: the OpenGL view in OpenGL mode, else the software view.
        if (TwoNavActivity.settings.openGl)
            TwoNavActivity.openGlView.setKeepScreenOn(keepOn);
        else
            TwoNavActivity.softwareView.setKeepScreenOn(keepOn);
    }
}
