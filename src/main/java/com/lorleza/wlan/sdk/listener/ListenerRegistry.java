/*
 * Holds the process-wide list of login-progress listeners in a lazily built singleton.
 */
package com.lorleza.wlan.sdk.listener;

import com.lorleza.wlan.sdk.api.Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of the SDK's login progress.
 */
public class ListenerRegistry {
    private static ListenerRegistry instance = null;
    /**
     * Keeps listeners in registration order.
     */
    public final List<Listener> listeners = new ArrayList<Listener>();

    private ListenerRegistry() {
    }

    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public final void register(AuthStatusListener listener) {
        // contains uses equals, so a listener equal to one already in the list is kept only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void unregister(AuthStatusListener listener) {
        listeners.remove(listener);
    }
}
