/*
 * Calls onStateChanged on each listener in ListenerRegistry, in list order.
 */
package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.listener.ListenerRegistry;

final class ListenerNotifyTask implements Runnable {
    final SDKManager manager;

    ListenerNotifyTask(SDKManager sdkManager) {
        this.manager = sdkManager;
    }

    @Override
    public final void run() {
        ListenerRegistry registry = ListenerRegistry.getInstance();
        // Size is read once. An exception from any listener is not caught, so it stops the loop
        // and leaves run.
        int size = registry.listeners.size();
        for (int i = 0; i < size; i++) {
            registry.listeners.get(i).onStateChanged();
        }
    }
}
