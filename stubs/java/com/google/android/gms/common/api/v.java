/* Stand-in for Google Play services (not available here): a client of the services. Connecting always succeeds, and the callbacks hear it later on
 * the main thread. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class v {
	final s builder;
	boolean connected = false;

	v(s builder) {
		this.builder = builder;
	}

	/** Connects, then calls each connection callback's onConnected. */
	public void a() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				for (t callbacks : builder.connectionCallbacks)
					callbacks.a(null);
			}
		});
	}

	/** Disconnects. */
	public void b() {
		connected = false;
	}

	public boolean c() {
		return connected;
	}
}
