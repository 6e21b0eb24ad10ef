/*
 * Receives access-point connection notifications as JSON from the WLAN SDK callback. Each one is
 * logged as a warning and forwarded unchanged to the shared JSON event dispatcher.
 */
package com.lorleza.wifiair.activity;

import com.lorleza.wifiair.callback.JsonEventDispatcher;
import com.lorleza.wifiair.utils.LogUtils;
import com.lorleza.wlan.sdk.api.ApConnectionCallback;

import org.json.JSONObject;

final class ApConnectionListener implements ApConnectionCallback {

    final MainActivity activity;

    ApConnectionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onApConnection(JSONObject json) {
        LogUtils.logWarn(MainActivity.class, "info from apConnectionNotification: " + json);
        JsonEventDispatcher.getInstance().dispatchJson(json);
    }
}
