/*
 * Stand-in for the licence library (a licence server, not available here): the checker. There is
 * no licence server here, so every check is refused through the callback's refusal.
 */
package b.e.a.b.a;

import android.content.Context;

public class h {
	/** The reason given with a refusal. */
	public static final int NOT_LICENSED = 0;

	public h(Context context, String publicKey) {
	}

	public void a(f callback) {
		callback.a(NOT_LICENSED);
	}
}
