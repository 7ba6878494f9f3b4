package com.lanmenix.bdmap;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's single source of position fixes. It takes them from Android's LocationManager (all
 * enabled providers), adds the address from the Geocoder when one is there (else the position
 * "latitude,longitude" stands for it), keeps the latest and hands each to the listeners.
 */
public class RMLocationManager implements LocationListener {
	private static final String TAG = RMLocationManager.class.getSimpleName();
	private static final long UPDATE_INTERVAL = 10 * 1000;
	private static RMLocationManager instance;

	private Context context;
	private boolean started;
	private RMLocation currentLocation = new RMLocation();
	private final List<RMLocationListener> listeners = new CopyOnWriteArrayList<RMLocationListener>();

	public static synchronized RMLocationManager getInstance() {
		if (instance == null) {
			instance = new RMLocationManager();
		}
		return instance;
	}

	/** Must run before start. */
	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Starts the updates and hands on the last known fix; with no permission there is no fix. */
	public synchronized void start() {
		if (context == null || started) {
			return;
		}
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : lm.getProviders(true)) {
			try {
				Location known = lm.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
				lm.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this, Looper.getMainLooper());
			} catch (SecurityException e) {
				LogUtil.d(TAG, "no location permission for " + provider);
			}
		}
		if (last != null) {
			onLocationChanged(last);
		}
	}

	public synchronized void stop() {
		if (context != null && started) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		}
		started = false;
	}

	public void addListener(RMLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(RMLocationListener listener) {
		listeners.remove(listener);
	}

	/** The latest fix; all zero before the first. */
	public RMLocation getCurrentLocation() {
		return currentLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		BDLocation fix = new BDLocation();
		fix.setLatitude(location.getLatitude());
		fix.setLongitude(location.getLongitude());
		fix.setAddrStr(location.getLatitude() + "," + location.getLongitude());
		if (Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context, Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					fix.setAddrStr(address.getAddressLine(0));
					fix.setCountry(address.getCountryName());
					fix.setCountryCode(address.getCountryCode());
				}
			} catch (Exception e) {
				LogUtil.d(TAG, "no address: " + e);
			}
		}
		currentLocation = new RMLocation(fix);
		for (RMLocationListener listener : listeners) {
			listener.onReceiveLocation(fix);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
