/*
 * Holds one process-wide host and two flags in static fields. setHostForced marks the host forced
 * and ready. setHost replaces the host and clears ready without touching forced. setHostNotForced
 * clears forced but leaves ready as it was. Callers read the state back through getHost,
 * isHostReady and isForced.
 */
package com.calvitec.common;

import android.app.Application;

public class CompeApplication extends Application {
	static private AppCallbacks host = null;
	static private boolean forced = false;
	static private boolean hostReady = false;
	static public AppCallbacks getHost(){
		return CompeApplication.host;
	}

    static public void setHost(AppCallbacks _currentActivity) {
        CompeApplication.host = _currentActivity;
        CompeApplication.hostReady = false;
    }
    static public void setHostNotForced(AppCallbacks _currentActivity) {
        CompeApplication.host = _currentActivity;
        CompeApplication.forced = false;
    }

	static public boolean isHostReady(){
		return CompeApplication.hostReady;
	}
	
	static public void setHostForced(AppCallbacks _currentActivity) {
		CompeApplication.host = _currentActivity;
		CompeApplication.forced = true;
		CompeApplication.hostReady = true;
	}
	static public boolean isForced(){
		return CompeApplication.forced;
	}
}
