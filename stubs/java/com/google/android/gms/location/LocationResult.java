/* Stand-in for Google Play services (not available here): the fixes of one location update. */
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public class LocationResult {
	final List<Location> locations;

	public LocationResult(List<Location> locations) {
		this.locations = locations;
	}

	/** The newest fix, or null when there is none. */
	public Location getLastLocation() {
		return locations.isEmpty() ? null : locations.get(locations.size() - 1);
	}

	static LocationResult of(Location location) {
		return new LocationResult(Collections.singletonList(location));
	}
}
