/* Stand-in for Google Play services (not available here): the builder of a client. */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class s {
	final Context context;
	final List<a> apis = new ArrayList<a>();
	final List<t> connectionCallbacks = new ArrayList<t>();
	final List<u> failureListeners = new ArrayList<u>();

	public s(Context context) {
		this.context = context;
	}

	public s a(a api) {
		apis.add(api);
		return this;
	}

	public s a(t callbacks) {
		connectionCallbacks.add(callbacks);
		return this;
	}

	public s a(u listener) {
		failureListeners.add(listener);
		return this;
	}

	public v a() {
		return new v(this);
	}
}
