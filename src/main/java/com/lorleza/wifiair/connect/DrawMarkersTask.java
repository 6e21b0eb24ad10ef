/*
 * Adds a marker per hotspot through fragment.addMarker, resuming at the fragment's apIndex, and
 * marks apLoaded when done.
 */
package com.lorleza.wifiair.connect;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.lorleza.wifiair.cmd.CmdTempApAround.Aplist;

import java.util.List;

/**
 * Places a marker for each hotspot from apIndex on, up to count. A marker's zIndex is its index in
 * the list, which MarkerClickListener reads back.
 */
final class DrawMarkersTask implements Runnable {
    final ConnectionFragment fragment;
    final int count;
    final List<Aplist> aplists;
    final BitmapDescriptor icon;

    DrawMarkersTask(ConnectionFragment fragment, int count, List<Aplist> aplists, BitmapDescriptor icon) {
        this.fragment = fragment;
        this.count = count;
        this.aplists = aplists;
        this.icon = icon;
    }

    @Override
    public final void run() {
        // apIndex lives on the fragment, so a later task resumes where this one stopped. With
        // apIndex 3 and count 5, only hotspots 3 and 4 are drawn. count must not exceed the list
        // size, or get throws.
        for (; fragment.apIndex < count; fragment.apIndex++) {
            Aplist ap = aplists.get(fragment.apIndex);
            fragment.addMarker(ap.getLng(), ap.getLat(), icon, fragment.apIndex);
        }
        // Set even when the loop ran zero times, for example when apIndex already equals count.
        fragment.apLoaded = true;
    }
}
