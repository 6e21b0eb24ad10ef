package com.lorleza.wifiair.callback;

import com.lorleza.wlan.sdk.api.ApiResult;

import org.json.JSONObject;

/**
 * Callback used to pass wifi event to listeners.
 */
public interface WifiCallback {

    /**
     * Called when a wlan result is got.
     */
    public void onWlanResult(ApiResult result);

    /**
     * Called when a json result is dispatched.
     */
    public void onResponse(JSONObject jsonResult);

}
