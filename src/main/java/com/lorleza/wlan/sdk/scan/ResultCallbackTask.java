package com.lorleza.wlan.sdk.scan;

import org.json.JSONObject;

final class ResultCallbackTask implements Runnable {
    final SDKManager manager;
    final JSONObject params;

    ResultCallbackTask(SDKManager sdkManager, JSONObject jSONObject) {
        this.manager = sdkManager;
        this.params = jSONObject;
    }

    @Override
    public final void run() {
        try {
            // notifier is static and may be null. Exceptions from onResult are discarded.
            if (SDKManager.notifier != null) {
                SDKManager.notifier.onResult(this.params);
            }
        } catch (Exception exception) {
        }
    }
}
