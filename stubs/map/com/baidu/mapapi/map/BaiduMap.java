// Stand-in for the map/location SDK: only what this app's callers use.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state (markers, zoom limits, status, my-location data, marker click listener)
 * so that it can be read back.
 */
public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> overlays = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private float maxZoomLevel;
    private float minZoomLevel;
    private MapStatus mapStatus = new MapStatus(0, null);
    private MyLocationData myLocationData;
    private OnMarkerClickListener onMarkerClickListener;

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options.position, options.icon, options.zIndex);
        overlays.add(marker);
        return marker;
    }

    public void clear() {
        overlays.clear();
    }

    public List<Marker> getOverlays() {
        return overlays;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoomLevel = max;
        minZoomLevel = min;
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    /** What the update leaves unset (zoom or centre) stays as it was. */
    public void setMapStatus(MapStatusUpdate update) {
        // The zoom is not clamped to the max and min zoom levels here, unlike the SDK's map.
        float zoom = update.zoom != null ? update.zoom : mapStatus.zoom;
        LatLng target = update.target != null ? update.target : mapStatus.target;
        mapStatus = new MapStatus(zoom, target);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // The listener is only stored, and nothing here calls it; the SDK's map calls it when a
        // marker is tapped.
        onMarkerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }
}
