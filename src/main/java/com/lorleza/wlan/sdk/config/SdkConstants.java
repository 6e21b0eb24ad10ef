/*
 * String constants of the scan code. KEY_SCORE, KEY_CONNECTED and KEY_CONNECT_TIME belong only to
 * this class, while the SSID key also reuses ConfigKeys text, so scan JSON and notification JSON
 * share that field name.
 */
package com.lorleza.wlan.sdk.config;

/**
 * Keys and markers of the scan code. The availability keys are the notification keys of
 * ConfigKeys.
 */
public final class SdkConstants {
    public static final String KEY_AVAILABILITY = ConfigKeys.statusKey;
    public static final String KEY_SSID_LIST = ConfigKeys.ssidListKey;
    public static final String KEY_SSID = ConfigKeys.ssidKey;
    public static final String KEY_SCORE = "score";
    public static final String KEY_CONNECTED = "connected";
    public static final String KEY_CONNECT_TIME = "connectTime";

    /** Lowercase capability tags of commerce networks. */
    public static final String COMMERCE_MARKER = "[commerce]";
    public static final String SECOND_COMMERCE_MARKER = "[merchant]";

    private SdkConstants() {
    }
}
