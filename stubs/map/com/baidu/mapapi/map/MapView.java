// Stand-in for the map/location SDK: only what this app's callers use.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view holding one BaiduMap. It draws nothing.
 */
public class MapView extends View {

    private final BaiduMap map = new BaiduMap();
    private boolean zoomControlsShown;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showZoomControls(boolean show) {
        // Only records the flag, since this stub has no zoom buttons to show or hide.
        zoomControlsShown = show;
    }

    public BaiduMap getMap() {
        return map;
    }
}
