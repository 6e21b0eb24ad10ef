/*
 * Replaces the fragment's apList with the list from the answer on a worker thread. It then posts
 * to the connect button's handler, so the map is cleared and redrawn on the UI thread. Clearing
 * first keeps old markers from staying beside the new ones.
 */
package com.lorleza.wifiair.connect;

import com.lorleza.wifiair.cmd.CmdTempApAround;

/**
 * Runs off the UI thread: takes the hotspots of the answer as the fragment's list, then has the UI
 * thread draw them on a cleared map.
 */
final class ApListLoader implements Runnable {
    final ConnectionFragment fragment;
    final CmdTempApAround.Output output;

    ApListLoader(ConnectionFragment fragment, CmdTempApAround.Output output) {
        this.fragment = fragment;
        this.output = output;
    }

    @Override
    public final void run() {
        // Written on this thread, then read on the UI thread by the posted runnable and by
        // MarkerClickListener.
        fragment.apList = output.getAplist();
        fragment.connectButton.post(new Runnable() {
            @Override
            public void run() {
                fragment.clearMap();
                fragment.drawNearbyMarkers();
            }
        });
    }
}
