/*
 * A lazily created singleton that turns internal Wi-Fi events into calls on two listener groups.
 * Each event method takes a fresh snapshot of the SdkEventListeners from SdkEventDispatcher and,
 * for state events, of the registry's AuthStatusListeners, then tells everyone in the first group
 * before the second. Scan outcomes reach only SdkEventListeners, and radio on and off reach only
 * AuthStatusListeners. Because each call takes its own snapshot, a listener may add or remove
 * itself while being told without disturbing the loop.
 */
package com.lorleza.wlan.sdk.event;

import com.lorleza.wlan.sdk.api.Listener;
import com.lorleza.wlan.sdk.listener.AuthStatusListener;
import com.lorleza.wlan.sdk.listener.ListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's emitter of Wi-Fi events. Each event reaches the SdkEventListeners and the
 * AuthStatusListeners under the name each of them gives it.
 */
public final class WifiEventDispatcher {
    private static WifiEventDispatcher instance = null;

    private WifiEventDispatcher() {
    }

    public static synchronized WifiEventDispatcher getInstance() {
        if (instance == null) {
            instance = new WifiEventDispatcher();
        }
        return instance;
    }

    private static List<SdkEventListener> sdkListeners() {
        // Goes through getInstance, so the first event creates SdkEventDispatcher and registers it
        // with ListenerRegistry.
        return SdkEventDispatcher.getInstance().copy();
    }

    /**
     * Keeps, in registry order, only the entries that are AuthStatusListeners.
     */
    private static List<AuthStatusListener> authListeners() {
        List<AuthStatusListener> result = new ArrayList<AuthStatusListener>();
        // The registry list is copied before filtering, so a listener that registers during
        // dispatch is first seen on the next event.
        for (Listener listener : new ArrayList<Listener>(ListenerRegistry.getInstance().listeners)) {
            if (listener instanceof AuthStatusListener) {
                result.add((AuthStatusListener) listener);
            }
        }
        return result;
    }

    public final void onBestSsidFound(String ssid) {
        for (SdkEventListener listener : sdkListeners()) {
            // The SDK's best SSID is announced as a stable network.
            listener.onStableWifiFound(ssid);
        }
    }

    public final void onCarrierSsidFound(String ssid) {
        for (SdkEventListener listener : sdkListeners()) {
            // A carrier SSID that was found is announced as an available network.
            listener.onAvailableWifiFound(ssid);
        }
    }

    public final void onNoCarrierFound() {
        for (SdkEventListener listener : sdkListeners()) {
            // No carrier network in range is announced as no available Wi-Fi.
            listener.onAvailableWifiNotFound();
        }
    }

    public final void onScanFinished() {
        for (SdkEventListener listener : sdkListeners()) {
            // The end of a scan is announced as the final SSID check.
            listener.onFinalSsidCheck();
        }
    }

    public final void onWifiEnabled() {
        for (AuthStatusListener listener : authListeners()) {
            // Turning the radio on puts AuthStatusListeners back to idle; SdkEventListeners are
            // not told.
            listener.onIdle();
        }
    }

    public final void onWifiDisabled() {
        for (AuthStatusListener listener : authListeners()) {
            // Turning the radio off and a supplicant disconnect both map to onDisconnecting.
            listener.onDisconnecting();
        }
    }

    public final void onSupplicantDisconnected() {
        for (SdkEventListener listener : sdkListeners()) {
            listener.onSupplicantDisconnected();
        }
        for (AuthStatusListener listener : authListeners()) {
            listener.onDisconnecting();
        }
    }

    public final void onSupplicantCompleted() {
        for (SdkEventListener listener : sdkListeners()) {
            listener.onSupplicantCompleted();
        }
        for (AuthStatusListener listener : authListeners()) {
            // A completed supplicant handshake is reported to AuthStatusListeners as the start of
            // portal checking.
            listener.onPortalChecking();
        }
    }

    public final void onSupplicantScanning() {
        for (SdkEventListener listener : sdkListeners()) {
            listener.onSupplicantScanning();
        }
        for (AuthStatusListener listener : authListeners()) {
            listener.onScanning();
        }
    }

    public final void onAssociating() {
        for (SdkEventListener listener : sdkListeners()) {
            listener.onSupplicantAssociated();
        }
        for (AuthStatusListener listener : authListeners()) {
            // The SdkEventListener side calls this step associated, and the AuthStatusListener
            // side calls it authenticating.
            listener.onAuthenticating();
        }
    }

    public final void onHandshake() {
        for (SdkEventListener listener : sdkListeners()) {
            listener.onSupplicantVerifyingPassword();
        }
        for (AuthStatusListener listener : authListeners()) {
            // The password handshake is called verifying on the AuthStatusListener side.
            listener.onVerifying();
        }
    }

    public final void onConnecting() {
        for (SdkEventListener listener : sdkListeners()) {
            listener.onWifiConnecting();
        }
        for (AuthStatusListener listener : authListeners()) {
            listener.onConnecting();
        }
    }

    public final void onObtainingAddress() {
        for (SdkEventListener listener : sdkListeners()) {
            listener.onWifiIpObtaining();
        }
        for (AuthStatusListener listener : authListeners()) {
            listener.onObtainingIp();
        }
    }

    public final void onConnected() {
        // A listener that throws ends the loop here, so the later listeners and the whole
        // AuthStatusListener group miss the event.
        for (SdkEventListener listener : sdkListeners()) {
            listener.onWifiConnected();
        }
        for (AuthStatusListener listener : authListeners()) {
            listener.onConnected();
        }
    }

    public final void onSuspended() {
        for (SdkEventListener listener : sdkListeners()) {
            listener.onWifiSuspended();
        }
        for (AuthStatusListener listener : authListeners()) {
            listener.onSuspended();
        }
    }

    public final void onConnectFailed() {
        for (SdkEventListener listener : sdkListeners()) {
            listener.onWifiFailed();
        }
        for (AuthStatusListener listener : authListeners()) {
            listener.onFailed();
        }
    }

    public final void onDisconnected() {
        for (SdkEventListener listener : sdkListeners()) {
            // Both groups hear the disconnect, SdkEventListeners first; ConnectionTracker is not
            // touched here.
            listener.onWifiDisconnected();
        }
        for (AuthStatusListener listener : authListeners()) {
            listener.onDisconnected();
        }
    }

    public final void onBlocked() {
        // A blocked connection reaches both groups under the same name, SdkEventListeners first.
        for (SdkEventListener listener : sdkListeners()) {
            listener.onWifiBlocked();
        }
        for (AuthStatusListener listener : authListeners()) {
            listener.onBlocked();
        }
    }
}
