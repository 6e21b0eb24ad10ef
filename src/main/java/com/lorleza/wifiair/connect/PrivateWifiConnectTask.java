/*
 * Acts as both a Runnable and the SDK ResultCallback of its own request. run posts an SDK
 * LogoutTask carrying params and this object to the SDK main handler, and onResult later receives
 * the outcome. The short constructor builds the login JSON from the saved phone, while
 * CarrierWifiConnectTask supplies its own kind and body.
 */
package com.lorleza.wifiair.connect;

import android.net.wifi.WifiInfo;

import com.lorleza.wifiair.callback.ScanEventDispatcher;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.utils.PreferenceUtils;
import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.ResultCallback;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.scan.LogoutTask;
import com.lorleza.wlan.sdk.scan.SDKManager;

import org.json.JSONObject;

/**
 * Runs the SDK's online attempt on its handler with the saved phone. The result ends the attempt,
 * keeps the id and SSID of the network the device went online on, and reaches the scan listeners.
 */
class PrivateWifiConnectTask implements Runnable, ResultCallback {
    final ConnectionFragment fragment;
    final WifiScanResult type;
    final JSONObject params;

    PrivateWifiConnectTask(ConnectionFragment fragment) {
        this(fragment, WifiScanResult.PRIVATE_WIFI,
                CommonUtils.buildLoginJson(CommonUtils.getSavedPhone(), fragment.context));
    }

    PrivateWifiConnectTask(ConnectionFragment fragment, WifiScanResult type, JSONObject params) {
        this.fragment = fragment;
        this.type = type;
        this.params = params;
    }

    @Override
    public final void run() {
        // run may be called from any thread, because the SDK work always starts on the SDK main
        // handler.
        SDKManager.getMainHandler().post(new LogoutTask(SDKManager.getInstance(), params, this));
    }

    @Override
    public final void onResult(ApiResult result) {
        // Both flags are cleared on every result, failures included, so a new attempt can start.
        fragment.busy = false;
        fragment.connecting = false;
        // AlreadyLogin counts as success, so the network id and SSID are refreshed in both cases.
        if (result == ApiResult.Success || result == ApiResult.AlreadyLogin) {
            WifiInfo info = DeviceState.getInstance().wifiManager.getConnectionInfo();
            PreferenceUtils.putInt(fragment.context, "networkId", info.getNetworkId());
            // Android returns a UTF-8 SSID wrapped in double quotes, and normalizeSsid is applied
            // to that raw value.
            fragment.finalSsid = DeviceState.normalizeSsid(info.getSSID());
        }
        // Listeners also get the type, which tells a private attempt from a carrier attempt.
        ScanEventDispatcher.getInstance().dispatchScanResult(result, type);
    }
}
