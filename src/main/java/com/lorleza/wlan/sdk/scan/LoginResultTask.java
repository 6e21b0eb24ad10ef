/*
 * Delivers the outcome of a LogoutTask's login call on the thread it was posted to. Success or
 * AlreadyLogin calls onLoggedIn on every registered listener, and any other result goes to each
 * listener's onLoginResult. After that, the task's own callback, if set, receives the result.
 */
package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.listener.ListenerRegistry;

final class LoginResultTask implements Runnable {
    final LogoutTask task;
    final ApiResult result;

    LoginResultTask(LogoutTask logoutTask, ApiResult apiResult) {
        this.task = logoutTask;
        this.result = apiResult;
    }

    @Override
    public final void run() {
        // An exception from a listener is discarded; the other listeners and the callback still
        // run.
        try {
            // AlreadyLogin reaches listeners as a login, not as a result value.
            if (this.result == ApiResult.Success || this.result == ApiResult.AlreadyLogin) {
                ListenerRegistry registry = ListenerRegistry.getInstance();
                int size = registry.listeners.size();
                for (int i = 0; i < size; i++) {
                    try {
                        registry.listeners.get(i).onLoggedIn();
                    } catch (Exception exception) {
                    }
                }
            } else {
                ListenerRegistry registry = ListenerRegistry.getInstance();
                int size = registry.listeners.size();
                for (int i = 0; i < size; i++) {
                    try {
                        registry.listeners.get(i).onLoginResult(this.result);
                    } catch (Exception exception) {
                    }
                }
            }
            // The callback gets the unchanged result, so it can still tell AlreadyLogin from
            // Success.
            if (this.task.callback != null) {
                this.task.callback.onResult(this.result);
            }
        } catch (Exception exception) {
        }
    }
}
