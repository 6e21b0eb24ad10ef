/*
 * Runnable started by LocationReceiver for each accepted fix; it writes the fix to preferences
 * under three keys and then lengthens the scan interval.
 */
package com.lorleza.wifiair.callback;

import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.utils.PreferenceUtils;

/**
 * Saves a location fix to the preferences and slows down further location scans.
 */
final class LocationSaveTask implements Runnable {
    final LocationReceiver receiver;
    final double longitude;
    final double latitude;
    final float radius;

    LocationSaveTask(LocationReceiver receiver, double longitude, double latitude, float radius) {
        this.receiver = receiver;
        this.longitude = longitude;
        this.latitude = latitude;
        this.radius = radius;
    }

    /**
     * Runs off the location callback thread; after the three values are stored, the option's scan
     * span goes from 2000 ms to 180000 ms, three minutes.
     */
    @Override
    public final void run() {
        // Coordinates are narrowed from double to float because they are stored with putFloat.
        PreferenceUtils.putFloat(AppContext.getInstance(), "locationLng", (float) longitude);
        PreferenceUtils.putFloat(AppContext.getInstance(), "locationLat", (float) latitude);
        PreferenceUtils.putFloat(AppContext.getInstance(), "locationRadius", radius);

        // reduce the frequency of location fix
        AppContext.getInstance().locationClient.getLocOption().setScanSpan(180000);
    }
}
