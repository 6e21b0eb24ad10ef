package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.server.ApiClient;

final class SettingTask implements Runnable {
    final SDKManager manager;
    final String value;

    SettingTask(SDKManager sdkManager, String str) {
        this.manager = sdkManager;
        this.value = str;
    }

    @Override
    public final void run() {
        // Calls requestLogout with value on whichever thread runs this task.
        ApiClient.getInstance().requestLogout(this.value);
    }
}
