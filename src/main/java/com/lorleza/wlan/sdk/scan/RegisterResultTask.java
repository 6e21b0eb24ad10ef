/*
 * Carries one ApiResult to the callback of a LoginTask. Both are fixed at construction, but run
 * reads the callback field only when it runs, so a callback set after construction still gets the
 * result.
 */
package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.api.ApiResult;

/**
 * Runs on uiHandler and hands the register result to the task's callback. Exceptions from the
 * callback are discarded.
 */
final class RegisterResultTask implements Runnable {
    final LoginTask task;
    final ApiResult result;

    RegisterResultTask(LoginTask loginTask, ApiResult apiResult) {
        this.task = loginTask;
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
