/*
 * Runnable that starts GcmRegistrar's background registration, posted so the AsyncTask launches on
 * the UI thread.
 */
package com.calvitec.common;

class RegisterStarter implements Runnable {
	final GcmRegistrar owner;
	
	RegisterStarter(GcmRegistrar gcmRegistrar) {
		owner = gcmRegistrar;
    }

	@Override
    public void run() {
		owner.registerInBackground();
    }
}
