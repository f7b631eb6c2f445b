/*
 * Posts a screen state to the UI thread through ScreenStateRunnable, which keeps the screen on
 * only for state 0. Both feature queries always return false.
 */
package com.calvitec.twonav;

import com.calvitec.twonav.app.TwoNavActivity;

public class KeepScreenOnController {
    TwoNavActivity activity;

    public KeepScreenOnController(TwoNavActivity activity) {
        this.activity = activity;
    }

    public void setScreenKeepOn(final int screenState) {
        activity.runOnUiThread(new ScreenStateRunnable(this, screenState));
    }

    public boolean isFeatureSupported() {
        return false;
    }

    public boolean isFeatureEnabled() {
        return false;
    }
}
