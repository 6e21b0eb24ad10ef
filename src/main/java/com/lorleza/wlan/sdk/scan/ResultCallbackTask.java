/*
 * Passes its JSON object to the static SDKManager.notifier when one is set, and discards any
 * exception the notifier throws.
 */
package com.lorleza.wlan.sdk.scan;

import org.json.JSONObject;

final class ResultCallbackTask implements Runnable {
    final SDKManager manager;
    final JSONObject params;

    ResultCallbackTask(SDKManager sdkManager, JSONObject params) {
        this.manager = sdkManager;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            if (SDKManager.notifier != null) {
                SDKManager.notifier.onResult(this.params);
            }
        } catch (Exception exception) {
        }
    }
}
