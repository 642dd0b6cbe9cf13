package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix (not available here): a platform Location passed on.
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
