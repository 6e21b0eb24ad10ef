/*
 * Runs SDKManager.login with the JSON parameters, posts the result to uiHandler as a
 * LoginResultTask, and stores any non-Success result in manager.status.
 */
package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.ResultCallback;

import org.json.JSONObject;

public final class LogoutTask implements Runnable {
    final SDKManager manager;
    final JSONObject params;
    /**
     * Read by LoginResultTask after the result is posted; it may be null, in which case no
     * callback runs.
     */
    final ResultCallback callback;

    public LogoutTask(SDKManager sdkManager, JSONObject params, ResultCallback resultCallback) {
        this.manager = sdkManager;
        this.params = params;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        ApiResult result = this.manager.login(this.params);
        SDKManager.uiHandler.post(new LoginResultTask(this, result));
        // Success is not written here, so status keeps whatever it held before.
        if (result != ApiResult.Success) {
            this.manager.status = result;
        }
    }
}
