/*
 * Bridges JsonCodec's ResultCallback to the fragment. A response is parsed into
 * CmdTempApAround.Results and handed to handleNearbyApsResults. An error only logs this class.
 */
package com.lorleza.wifiair.connect;

import com.lorleza.wifiair.cmd.CmdTempApAround;
import com.lorleza.wifiair.cmd.JsonCodec;
import com.lorleza.wifiair.cmd.ResultCallback;
import com.lorleza.wifiair.utils.LogUtils;

/**
 * The answer of the nearby hotspots request, which arrives on the UI thread. An unreadable answer
 * reaches the fragment as null.
 */
final class NearbyApsCallback implements ResultCallback {
    final ConnectionFragment fragment;

    NearbyApsCallback(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onError() {
        // The fragment is not told about an error, so it receives neither a result nor null.
        LogUtils.logError(getClass());
    }

    @Override
    public final void onResponse(String response) {
        fragment.handleNearbyApsResults(JsonCodec.fromJson(response, CmdTempApAround.Results.class));
    }
}
