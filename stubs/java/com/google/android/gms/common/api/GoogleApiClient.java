/* Stand-in for Google Play services (not available here): a client of the services. Connecting always succeeds, and the callbacks hear it later on
 * the main thread. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	/** Connection callbacks of a client. */
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	/** Connection failure callback of a client. */
	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** The builder of a client. */
	public static class Builder {
		final Context context;
		final List<Api> apis = new ArrayList<Api>();
		final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		final List<OnConnectionFailedListener> failureListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failureListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	final Builder builder;
	boolean connected = false;

	GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	/** Connects, then calls each connection callback's onConnected. */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				for (ConnectionCallbacks callbacks : builder.connectionCallbacks)
					callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
