/*
 * Callback whose three methods a, b and c each log, send engine messages when the owner is running
 * and isFullBuild is true, and then clear owner.running, so only the first callback after running
 * is set sends anything. b sends message 602 and the other two send 604. sendMessages picks one or
 * two randomly split posts by the application's package name and records in owner.checkEnabled
 * whether a post failed. Posting and the package lookup go through activity, while running,
 * isFullBuild and checkEnabled are read or set on owner.
 */
package com.calvitec.twonav.app;

import android.util.Log;

import java.util.GregorianCalendar;
import java.util.Random;

class LicenseCheckerCallback implements b.e.a.b.a.f {
	final TwoNavActivity	activity;
	TwoNavActivity owner;
	
	public  LicenseCheckerCallback(TwoNavActivity licenseCheckerCallbackActivity, TwoNavActivity activity) {
		this.activity = licenseCheckerCallbackActivity;
		this.owner = activity;
	}

	private boolean isSendAllowed() {
		if (owner.isFullBuild()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public void a (int errorReason) {
		if (TwoNavActivity.settings.logEnabled)
			Log.v ("twonav", "MyLicenseCheckerCallback don't Allow");
		if (owner.running && isSendAllowed()) {
			if (TwoNavActivity.settings.logEnabled)
				Log.v ("twonav", "MyLicenseCheckerCallback SendMessages");
			sendMessages(604);
		}
		owner.running = false;
	}

	/**
	 * Seeds a new Random with the current time, picks r in 0..1999 and posts msgNum with
	 * multiplyer - r and r, so the two arguments always add up to multiplyer; for example, 975
	 * with r = 300 gives 675 and 300, and r = 1500 gives -525 and 1500.
	 */
	private boolean postWithRandomSplit(int msgNum, int multiplyer) {
		Random	random = new Random ((new GregorianCalendar ()).getTimeInMillis ());
		int	r = random.nextInt (2000);
		return activity.PDAUIEnginePostMessage (msgNum, multiplyer - r, r);
	}
	
	private void sendMessages(int msgNum) {
		boolean messagesSent = true;
		if (activity.getApplicationContext ().getPackageName ().equals ("com.calvitec.twonavfull")
				|| activity.getApplicationContext ().getPackageName ().equals ("com.calvitec.twonav.app")) {
			if (TwoNavActivity.settings.logEnabled)
				Log.v ("twonav", "SendMessages TNF" + msgNum);
			messagesSent = postWithRandomSplit(msgNum, 975);
		}
		else if (activity.getApplicationContext ().getPackageName ().equals ("com.mapnav.full.centroametica")) {
			if (TwoNavActivity.settings.logEnabled)
				Log.v ("twonav", "SendMessages MEF" + msgNum);
			messagesSent = postWithRandomSplit(msgNum, 996);
			// The second post is made only if the first one succeeded.
			if (messagesSent) {
				messagesSent = postWithRandomSplit(msgNum, 1557);
			}
		}
		else if (activity.getApplicationContext ().getPackageName ().equals ("com.calvitec.twonavtourism.MenorcaCamiCavalls.full")) {
			if (TwoNavActivity.settings.logEnabled)
				Log.v ("twonav", "SendMessages MEF" + msgNum);
			messagesSent = postWithRandomSplit(msgNum, 971);
			if (messagesSent) {
				messagesSent = postWithRandomSplit(msgNum, 1721);
			}
		}
		
		// A package that matches no branch leaves messagesSent true, so checkEnabled becomes
		// false.
		if (!messagesSent) {
			owner.checkEnabled = true;
		}
		else {
			owner.checkEnabled = false;
		}
	}

	@Override
	public void b (int errorReason) {
		if (TwoNavActivity.settings.logEnabled)
			Log.v ("twonav", "MyLicenseCheckerCallback Allow");
		if (owner.running && isSendAllowed()) {
			if (TwoNavActivity.settings.logEnabled)
				Log.v ("twonav", "MyLicenseCheckerCallback SendMessages");
			sendMessages(602);
		}
		
		owner.running = false;
	}

	@Override
	public void c (int errorReason) {
		if (TwoNavActivity.settings.logEnabled)
			Log.v ("twonav", "MyLicenseCheckerCallback Error " + errorReason);
		if (TwoNavActivity.settings.logEnabled)
			Log.v ("twonav", "MyLicenseCheckerCallback don't know if Allow");
		if (owner.running && isSendAllowed()) {
			if (TwoNavActivity.settings.logEnabled)
				Log.v ("twonav", "MyLicenseCheckerCallback SendMessages");
			sendMessages(604);
		}
		owner.running = false;
		owner.running = false;
	}
}
