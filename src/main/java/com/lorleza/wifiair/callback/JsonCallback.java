package com.lorleza.wifiair.callback;

import org.json.JSONObject;

/**
 * Callback to pass json result.
 */
public interface JsonCallback {

    /**
     * Called when a json result is dispatched.
     */
    public void onJson(JSONObject jsonResult);
}
