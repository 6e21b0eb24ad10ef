/*
 * Routes JSON messages to whichever of two app callbacks was given to the constructor. Both
 * references are final, so the routing never changes after the object is built.
 */
package com.lorleza.wlan.sdk.api;

import org.json.JSONObject;

/**
 * The SDK's side of the app's callbacks: results go to the notification callback, connect stages to
 * the access-point callback. Either may be null.
 */
public class Notifier {
    private final NotificationCallback notificationCallback;
    private final ApConnectionCallback apConnectionCallback;

    public Notifier(NotificationCallback notificationCallback, ApConnectionCallback apConnectionCallback) {
        this.notificationCallback = notificationCallback;
        this.apConnectionCallback = apConnectionCallback;
    }

    public void onResult(JSONObject json) {
        // A missing callback drops the message without a word instead of throwing.
        if (notificationCallback != null) {
            notificationCallback.onNotification(json);
        }
    }

    public void notifyState(JSONObject json) {
        // Same rule as onResult: without an access-point callback the stage is dropped.
        if (apConnectionCallback != null) {
            apConnectionCallback.onApConnection(json);
        }
    }
}
