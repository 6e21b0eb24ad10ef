/*
 * Handles taps on map markers. It looks up the hotspot whose list index equals the marker's zIndex
 * and shows its details in a toast.
 */
package com.lorleza.wifiair.connect;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.lorleza.wifiair.cmd.CmdTempApAround.Aplist;
import com.lorleza.wifiair.utils.CommonUtils;

/**
 * Shows the name, network and address of the tapped hotspot. The marker's zIndex is its index in
 * the fragment's list.
 */
final class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
    final ConnectionFragment fragment;

    MarkerClickListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        int index = marker.getZIndex();
        // Returns false without a toast when the list is not loaded yet or the zIndex is out of
        // range, for example 5 in a list of 5.
        if (fragment.apList == null || index < 0 || index >= fragment.apList.size()) {
            return false;
        }
        Aplist ap = fragment.apList.get(index);
        CommonUtils.showToast(ap.getName() + "\n" + ap.getSsid() + "\n" + ap.getAddress(), fragment.context);
        return true;
    }
}
