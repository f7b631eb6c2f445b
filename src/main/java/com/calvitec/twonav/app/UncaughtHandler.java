/*
 * Default uncaught exception handler that passes every uncaught throwable, whichever thread threw
 * it, to the application's handleFatalError.
 */
package com.calvitec.twonav.app;

class UncaughtHandler implements Thread.UncaughtExceptionHandler {
	final TwoNavApplication	application;

	UncaughtHandler (TwoNavApplication application) { this.application = application; }

	@Override
	public void uncaughtException (Thread thread, Throwable exception) { application.handleFatalError (exception); }
}
