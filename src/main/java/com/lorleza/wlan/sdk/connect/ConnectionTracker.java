/*
 * A lazily created singleton that holds one tracked SSID and BSSID plus two flags. track sets
 * pending, onConnected swaps pending for connected and fixes the BSSID, and onDisconnected clears
 * everything back to idle. Every method synchronizes on the single instance, so the flags and
 * names always change together.
 */
package com.lorleza.wlan.sdk.connect;

/**
 * Follows the one connection the SDK asked for, from pending to connected, until it drops.
 */
public final class ConnectionTracker {
    private static ConnectionTracker instance = null;

    private String ssid;
    private String bssid;
    private boolean pending;
    private boolean connected;

    private ConnectionTracker() {
    }

    public static synchronized ConnectionTracker getInstance() {
        if (instance == null) {
            instance = new ConnectionTracker();
        }
        return instance;
    }

    /** Starts following a connection; a null BSSID accepts any access point of the SSID. */
    public synchronized void track(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
        pending = true;
        connected = false;
    }

    public synchronized boolean isTracking(String ssid) {
        // Returns false while idle even when the SSID matches, and always false for a null SSID.
        return !isIdle() && ssid != null && ssid.equals(this.ssid);
    }

    public synchronized boolean isPending(String bssid) {
        // Example: after track("A", null), any BSSID counts as pending; after track("A", "x"),
        // only "x" does.
        return pending && (this.bssid == null || this.bssid.equals(bssid));
    }

    public synchronized void onConnected(String bssid) {
        // Stores the BSSID that was actually joined, so later checks use it even when tracking
        // began with null.
        this.bssid = bssid;
        pending = false;
        connected = true;
    }

    public synchronized boolean isIdle() {
        return !pending && !connected;
    }

    public synchronized void onDisconnected() {
        ssid = null;
        bssid = null;
        pending = false;
        connected = false;
    }
}
