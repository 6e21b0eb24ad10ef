package com.lorleza.wifiair.callback;

/**
 * Callback to pass string result.
 */
public interface StringCallback {

    /**
     * Called with a string result.
     */
    public void onString(String str);
}
