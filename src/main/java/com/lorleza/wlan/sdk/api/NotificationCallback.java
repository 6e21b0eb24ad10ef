/*
 * Single-method callback; Notifier.onResult forwards each notification JSON object here.
 */
package com.lorleza.wlan.sdk.api;

import org.json.JSONObject;

/**
 * Gets the availability notifications of the SDK.
 */
public interface NotificationCallback {

    public void onNotification(JSONObject json);
}
