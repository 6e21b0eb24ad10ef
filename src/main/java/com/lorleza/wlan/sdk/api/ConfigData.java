/*
 * Both flags default to true, so a fresh instance enables ranking and notifications.
 */
package com.lorleza.wlan.sdk.api;

/**
 * What the app lets the Wi-Fi watch do: rank scan results, and send availability notifications.
 */
public class ConfigData {
    public boolean active = true;
    public boolean notificationsEnabled = true;
}
