/*
 * Application that installs a default handler for uncaught exceptions on startup; that handler
 * logs the throwable and exits the process with status 1.
 */
package com.calvitec.twonav.app;

import android.app.Application;
import android.util.Log;

public class TwoNavApplication extends Application {
	public void handleFatalError(Throwable exception) {
		Log.e(TwoNavBaseActivity.class.getName(), "Fatal error on TwoNav Application",exception);
		System.exit(1);
	}
	
	@Override
	public void onCreate(){
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(this));
	}
}
