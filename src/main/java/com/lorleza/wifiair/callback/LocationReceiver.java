/*
 * Receives location fixes and, for those that pass a coordinate check, saves them on a background
 * thread and forwards them to location listeners.
 */
package com.lorleza.wifiair.callback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorleza.wifiair.utils.LogUtils;

/**
 * This class implements BDLocationListener to receive location Notification from Baidu Maps
 * SDK.
 */
public final class LocationReceiver implements BDLocationListener {

    @Override
    public final void onReceiveLocation(BDLocation location) {
        if (location != null) {
            float radius = location.getRadius();
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            LogUtils.logWarn(getClass(), "location found: " + lng + "," + lat);

            // Both coordinates must exceed 1, so a fix at 0,0 or with a negative latitude or
            // longitude is logged but neither saved nor dispatched.
            if (lat > 1 && lng > 1) {
                new Thread(new LocationSaveTask(this, lng, lat, radius)).start();
                LocationEventDispatcher.getInstance().dispatchLocation((float) lng, (float) lat,
                    radius);
            }
        }
    }
}
