/*
 * Single-method callback; Notifier.notifyState forwards each connect-stage JSON object here.
 */
package com.lorleza.wlan.sdk.api;

import org.json.JSONObject;

/**
 * Gets the connect stage of an access point while the SDK logs in.
 */
public interface ApConnectionCallback {

    public void onApConnection(JSONObject json);
}
