// Stand-in for the map/location SDK: only what this app's callers use.
package com.baidu.mapapi.map;

public class UiSettings {

    /**
     * All three start false here, while the SDK's map starts with these gestures enabled.
     */
    private boolean zoomGesturesEnabled;
    private boolean rotateGesturesEnabled;
    private boolean overlookingGesturesEnabled;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public boolean isOverlookingGesturesEnabled() {
        return overlookingGesturesEnabled;
    }
}
