/* Stand-in for Google Play services (not available here): a small push-service replacement. register issues a registration id, and
 * getMessageType reads the type of an incoming message intent. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	final Context context;

	GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** A new registration id for this package and these senders. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0)
			throw new IOException("MISSING_SENDER");
		return context.getPackageName() + ":" + UUID.randomUUID();
	}

	/** The message_type extra of the intent; a plain message has none and is "gcm". */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}
}
