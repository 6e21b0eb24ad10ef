/*
 * A Runnable that calls connectCarrierWifi on its fragment, so the carrier attempt can be posted
 * or queued after the private one.
 */
package com.lorleza.wifiair.connect;

/**
 * Falls back to the carrier network after a failed private attempt.
 */
final class CarrierFallbackTask implements Runnable {
    final ConnectionFragment fragment;

    CarrierFallbackTask(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.connectCarrierWifi();
    }
}
