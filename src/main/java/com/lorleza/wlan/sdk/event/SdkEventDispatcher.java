/*
 * A lazily created singleton that keeps the app's SdkEventListeners and, when it is created,
 * registers itself once with ListenerRegistry so the SDK's login callbacks reach it. Each Listener
 * call is sent to a snapshot of the list. WifiEventDispatcher reads the same list through copy(),
 * so both dispatchers notify one shared set of listeners.
 */
package com.lorleza.wlan.sdk.event;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.Listener;
import com.lorleza.wlan.sdk.listener.ListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The SdkEventListeners. As a Listener of the SDK it passes the login progress on as the
 * authorization events.
 */
public class SdkEventDispatcher implements Listener {
    private static SdkEventDispatcher instance = null;
    public final List<SdkEventListener> listeners = new ArrayList<SdkEventListener>();

    private SdkEventDispatcher() {
        // Registration sits in the private constructor, which getInstance runs only once, so the
        // registry holds this dispatcher a single time.
        ListenerRegistry.getInstance().listeners.add(this);
    }

    public static synchronized SdkEventDispatcher getInstance() {
        if (instance == null) {
            instance = new SdkEventDispatcher();
        }
        return instance;
    }

    public final void addListener(SdkEventListener listener) {
        // Duplicates are ignored, so a listener added twice is told once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(SdkEventListener listener) {
        // Removing a listener that is not in the list does nothing.
        listeners.remove(listener);
    }

    /** A copy, so a listener may leave while it is told. */
    final List<SdkEventListener> copy() {
        return new ArrayList<SdkEventListener>(listeners);
    }

    @Override
    public final void onStateChanged() {
        for (SdkEventListener listener : copy()) {
            listener.onWifiAuthorizing();
        }
    }

    @Override
    public final void onLoggedIn() {
        for (SdkEventListener listener : copy()) {
            listener.onWifiAuthorized();
        }
    }

    @Override
    public final void onLoginResult(ApiResult result) {
        for (SdkEventListener listener : copy()) {
            listener.onWifiAuthorizeFail(result);
        }
    }
}
