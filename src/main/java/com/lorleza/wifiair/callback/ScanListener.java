package com.lorleza.wifiair.callback;

import com.lorleza.wifiair.connect.WifiScanResult;
import com.lorleza.wlan.sdk.api.ApiResult;

/**
 * Listener used to scan accesspoints.
 */
public interface ScanListener {

    /**
     * Called when a access point is probed.
     */
    public void onScanResult(ApiResult result, WifiScanResult scanResult);

    /**
     * Called when scanning process finished.
     */
    public void onScanFinished(ApiResult result);

}
