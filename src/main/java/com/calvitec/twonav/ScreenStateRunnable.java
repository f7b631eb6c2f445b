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
        boolean screenStateBool = screenState == 0;
        // settings.verbose decides which view carries the flag.
        if (TwoNavActivity.settings.verbose)
            TwoNavActivity.rasterView.setKeepScreenOn(screenStateBool);
        else
            TwoNavActivity.glView.setKeepScreenOn(screenStateBool);
    }
}
