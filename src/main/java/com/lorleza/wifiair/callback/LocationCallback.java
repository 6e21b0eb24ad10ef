package com.lorleza.wifiair.callback;

/**
 * Callback to pass location fix.
 */
public interface LocationCallback {

    /**
     * Called when a new location is acquired.
     * 
     * @param lng
     *        longitude
     * @param lat
     *        latitude
     * @param radius
     *        radius
     */
    public void onLocation(float lng, float lat, float radius);

}
