/*
 * Receives general notification JSON from the WLAN SDK. Each one is logged as a warning tagged
 * with the main activity class and passed to the Wi-Fi event dispatcher as a response.
 */
package com.lorleza.wifiair.activity;

import com.lorleza.wifiair.callback.WifiEventDispatcher;
import com.lorleza.wifiair.utils.LogUtils;
import com.lorleza.wlan.sdk.api.NotificationCallback;

import org.json.JSONObject;

final class NotificationListener implements NotificationCallback {

    final MainActivity activity;

    NotificationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNotification(JSONObject json) {
        LogUtils.logWarn(MainActivity.class, "Json from notification: " + json);
        WifiEventDispatcher.getInstance().dispatchResponse(json);
    }
}
