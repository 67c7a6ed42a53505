/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry
 * serves and which needs a device and a remote service. On start() it asks
 * Android's own LocationManager for the last known fix (GPS, then network) and
 * hands it to the registered listeners on the main thread; stop() ends that.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private Context context;
	private LocationClientOption option;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		Location fix = lastKnownFix();
		// With no last fix from either provider the listeners are never called, while the Baidu
		// client still calls onReceiveLocation with a location whose type marks the failure.
		if (fix == null) {
			return;
		}
		// The coordinates stay Android's WGS-84 ones and the coorType option is not applied, while
		// the Baidu client converts the fix to that type, such as bd09ll.
		final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	private Location lastKnownFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null) {
					return fix;
				}
			} catch (SecurityException e) {
				// no location permission: no fix from this provider
			}
		}
		return null;
	}
}
