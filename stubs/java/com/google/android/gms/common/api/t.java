/* Stand-in for Google Play services (not available here): connection callbacks of a client. */
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface t {
	void a(Bundle connectionHint);

	void a(int cause);
}
