/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): the base of the sensor controllers. */
package com.dsi.ant.plugins.antplus.pccbase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.g1.b_2;

public abstract class j {
	/** Package of the ANT+ plugin service on a phone. */
	static final String PLUGIN_PACKAGE = "com.dsi.ant.plugins.antplus";

	final int deviceNumber;
	/** The receiver of the device state changes, kept so that the radio can report them. */
	public final e stateReceiver;
	public boolean closed = false;

	protected j(int deviceNumber, e stateReceiver) {
		this.deviceNumber = deviceNumber;
		this.stateReceiver = stateReceiver;
	}

	/** Version code of the installed plugin service, 0 when it is not installed. */
	public static int a(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Device number of the sensor this controller talks to. */
	public int b() {
		return deviceNumber;
	}

	/** Drops the subscribed listeners. */
	protected abstract void release();

	/**
	 * Answers an access request later on the main thread, as the plugin service does: with the
	 * controller, SUCCESS and SEARCHING when the service is installed, else DEPENDENCY_NOT_INSTALLED
	 * and DEAD.
	 */
	protected static v requestAccess(Context context, final j controller, final f resultReceiver) {
		final boolean installed = a(context) > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (installed)
					resultReceiver.a(controller, com.dsi.ant.plugins.antplus.pcc.g1.e.SUCCESS, b_2.SEARCHING);
				else
					resultReceiver.a(controller, com.dsi.ant.plugins.antplus.pcc.g1.e.DEPENDENCY_NOT_INSTALLED, b_2.DEAD);
			}
		});
		return new v(controller);
	}
}
