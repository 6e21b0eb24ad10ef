/*
 * Receives the SDK's ApiResult for an offline request. It clears the fragment's disconnecting flag
 * and passes the same result to every ScanEventDispatcher listener through onScanFinished.
 */
package com.lorleza.wifiair.connect;

import com.lorleza.wifiair.callback.ScanEventDispatcher;
import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.ResultCallback;

/**
 * The result of the SDK's offline task: the disconnect is over, and each scan listener hears it.
 */
final class OfflineCallback implements ResultCallback {
    final ConnectionFragment fragment;

    OfflineCallback(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(ApiResult result) {
        // Cleared before the listeners run, so a listener may start a new disconnect.
        fragment.disconnecting = false;
        ScanEventDispatcher dispatcher = ScanEventDispatcher.getInstance();
        // The size is read once, so a listener added during the loop is not called this round.
        int size = dispatcher.listeners.size();
        for (int i = 0; i < size; i++) {
            dispatcher.listeners.get(i).onScanFinished(result);
        }
    }
}
