package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.server.ApiClient;

final class SettingTask implements Runnable {
    final SDKManager manager;
    final String ssid;

    SettingTask(SDKManager sdkManager, String ssid) {
        this.manager = sdkManager;
        this.ssid = ssid;
    }

    @Override
    public final void run() {
        // Calls requestLogout with the SSID on whichever thread runs this task.
        ApiClient.getInstance().requestLogout(this.ssid);
    }
}
