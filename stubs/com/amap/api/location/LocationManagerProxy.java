/*
 * Forwards location requests to Android's LocationManager and wraps each fix as an AMapLocation;
 * the listeners map keys each caller's listener to its wrapper so that removeUpdates and destroy
 * can unregister what the platform holds.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Stand-in for the AMap location SDK (not available here). It hands on to Android's
 * LocationManager: each fix the platform reports is passed to the listener as an AMapLocation.
 * AMap's own "lbs" provider is the platform's network provider.
 */
public class LocationManagerProxy {

	private final LocationManager manager;
	private final HashMap listeners = new HashMap();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String platformProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		listeners.put(listener, forward);
		manager.requestLocationUpdates(platformProvider, minTime, minDistance, forward, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = (LocationListener) listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	public void destroy() {
		for (Iterator it = listeners.values().iterator(); it.hasNext();) {
			manager.removeUpdates((LocationListener) it.next());
		}
		listeners.clear();
	}
}
