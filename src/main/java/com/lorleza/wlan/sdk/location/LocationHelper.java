/*
 * Provides the device position as a "longitude,latitude" string. The constructor picks an enabled
 * provider, preferring the network provider over GPS, and registers a LocationUpdateListener that
 * writes each fix into this object's longitude and latitude fields. getLocation makes the same
 * provider choice and returns the last known fix if there is one, or else the coordinates the
 * listener cached. Failing both, it requests updates again and returns an empty string. The
 * manager, listener and provider are static, so a later instance replaces an earlier one's, and
 * the listener reads them when a provider's status changes.
 */
package com.lorleza.wlan.sdk.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.lorleza.wlan.sdk.scan.SDKManager;

import java.util.List;

public final class LocationHelper {
    /**
     * Static and shared with LocationUpdateListener.onStatusChanged, which registers again with
     * these same three values.
     */
    static LocationListener locationListener = null;
    static LocationManager locationManager = null;
    static String provider = null;
    /**
     * Written by LocationUpdateListener; getLocation treats 0.0 in either field as no fix.
     */
    double longitude = 0.0d;
    double latitude = 0.0d;

    public LocationHelper() {
        try {
            // The result of getInstance is not used; getContext supplies the system service.
            SDKManager.getInstance();
            locationManager = (LocationManager) SDKManager.getContext().getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationUpdateListener(this);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            List providers = locationManager.getProviders(true);
            // The network provider wins when both are enabled; with neither, provider stays null
            // and no updates are requested.
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                provider = null;
            }
            if (provider != null) {
                // Asks for updates at most every 1000 ms and at least 1 m of movement.
                locationManager.requestLocationUpdates(provider, 1000, 1.0f, locationListener);
            }
        } catch (Exception e) {
            // Failures are only logged. If locationManager was never set, getLocation's call on it
            // throws inside its try, and it returns an empty string.
            e.printStackTrace();
        }
    }

    public final String getLocation() {
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            List providers = locationManager.getProviders(true);
            String bestProvider;
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                bestProvider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                bestProvider = LocationManager.GPS_PROVIDER;
            } else {
                bestProvider = null;
            }
            if (bestProvider != null) {
                Location location = locationManager.getLastKnownLocation(bestProvider);
                if (location != null) {
                    // Longitude comes first, for example "116.3,39.9".
                    return location.getLongitude() + "," + location.getLatitude();
                }
                // Cached values are used only when both are non-zero, so a fix lying exactly on
                // the equator or the prime meridian counts as none.
                if (!(this.longitude == 0.0d || this.latitude == 0.0d)) {
                    return this.longitude + "," + this.latitude;
                }
                // Registers again with a 0 m distance so that the next fix fills the cached
                // fields, but this call still returns empty.
                locationManager.requestLocationUpdates(bestProvider, 1000, 0.0f, locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no provider is enabled, no fix exists yet, or an exception was caught.
        return "";
    }
}
