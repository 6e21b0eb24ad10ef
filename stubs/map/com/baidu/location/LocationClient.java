// Stand-in for the map/location SDK: only what this app's callers use.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes fixes from Android's LocationManager on to the registered listeners. start() uses the
 * "network" provider, or "gps" when the option opens GPS and the device has it, with the option's
 * scan span as the minimum time between updates.
 */
public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private LocationManager manager;
    private LocationListener updates;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (updates != null) {
            return;
        }
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = LocationManager.NETWORK_PROVIDER;
        if (option.openGps && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(location);
            }
        };
        try {
            // A scan span under 1000, including the default 0, still gives repeated updates here,
            // whereas the SDK then locates only once.
            manager.requestLocationUpdates(provider, option.scanSpan, 0, listener,
                    Looper.getMainLooper());
            updates = listener;
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(last);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission, or the device lacks the provider: no fixes
        }
    }

    public void stop() {
        if (updates == null) {
            return;
        }
        try {
            manager.removeUpdates(updates);
        } catch (SecurityException | IllegalArgumentException e) {
            // the updates are gone either way
        }
        updates = null;
    }

    private void deliver(Location location) {
        // The option's coorType is ignored: coordinates are passed on as Android gives them, not
        // converted to the requested coordinate system as the SDK does.
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(),
                location.getAccuracy());
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
    }
}
