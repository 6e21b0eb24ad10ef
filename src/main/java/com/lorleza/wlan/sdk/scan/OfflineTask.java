/*
 * Calls SDKManager.logout, posts the result to uiHandler as an OfflineResultTask for the callback,
 * and stores any non-Success result in manager.status.
 */
package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.ResultCallback;

import org.json.JSONObject;

public final class OfflineTask implements Runnable {
    final SDKManager manager;
    final JSONObject params;
    final ResultCallback callback;

    public OfflineTask(SDKManager sdkManager, ResultCallback resultCallback) {
        this.manager = sdkManager;
        // The constructor takes no parameters object, so logout always receives null.
        this.params = null;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        ApiResult result = this.manager.logout(this.params);
        SDKManager.uiHandler.post(new OfflineResultTask(this, result));
        if (result != ApiResult.Success) {
            this.manager.status = result;
        }
    }
}
