/*
 * Single-method callback that takes the ApiResult of a finished SDK task.
 */
package com.lorleza.wlan.sdk.api;

/**
 * Gets the result of an SDK task on the UI thread.
 */
public interface ResultCallback {

    public void onResult(ApiResult result);
}
