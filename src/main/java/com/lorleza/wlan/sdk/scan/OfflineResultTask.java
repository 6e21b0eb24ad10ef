/*
 * Hands an OfflineTask's logout result to that task's callback when one is set, and discards any
 * exception the callback throws.
 */
package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.api.ApiResult;

final class OfflineResultTask implements Runnable {
    final OfflineTask task;
    final ApiResult result;

    OfflineResultTask(OfflineTask offlineTask, ApiResult apiResult) {
        this.task = offlineTask;
        this.result = apiResult;
    }

    @Override
    public final void run() {
        try {
            if (this.task.callback != null) {
                this.task.callback.onResult(this.result);
            }
        } catch (Exception exception) {
        }
    }
}
