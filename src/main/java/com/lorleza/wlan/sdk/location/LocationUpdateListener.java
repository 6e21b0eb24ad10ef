/*
 * Receives location fixes for a LocationHelper and copies the longitude and latitude of each
 * non-null fix into that helper's fields, where getLocation reads them. On any provider status
 * change it registers itself again through LocationHelper's static manager and provider, every
 * 1000 ms and 500 m.
 */
package com.lorleza.wlan.sdk.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
    final LocationHelper helper;

    LocationUpdateListener(LocationHelper locationHelper) {
        this.helper = locationHelper;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            this.helper.longitude = location.getLongitude();
            this.helper.latitude = location.getLatitude();
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        LocationHelper.locationManager.requestLocationUpdates(LocationHelper.provider, 1000, 500.0f, LocationHelper.locationListener);
    }
}
