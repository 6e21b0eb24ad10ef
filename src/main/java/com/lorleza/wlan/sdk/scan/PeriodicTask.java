/*
 * When DeviceState says a periodic report is due, checks internet access up to
 * SdkConfig.periodicAttempts times, 5 s apart, and stops as soon as access is found.
 */
package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.session.SdkUtils;

final class PeriodicTask implements Runnable {
    final DeviceState monitor;

    PeriodicTask(DeviceState deviceState) {
        monitor = deviceState;
    }

    @Override
    public final void run() {
        try {
            if (DeviceState.getInstance().shouldReportPeriodically()) {
                int attemptCount = SdkConfig.periodicAttempts;
                while (attemptCount > 0 && !ApiClient.getInstance().checkInternetAccess()) {
                    int remainingAttempts = attemptCount - 1;
                    // Only the last failed check reports the access point. With 3 attempts and no
                    // access, the report runs on the third pass, and reportedSsids then maps the
                    // BSSID to the SSID.
                    if (remainingAttempts == 0) {
                        String ssid = DeviceState.getInstance().getSsid();
                        String bssid = DeviceState.getInstance().getBssid();
                        monitor.reportAccess(ssid, bssid);
                        monitor.reportedSsids.put(bssid, ssid);
                    }
                    SdkUtils.sleepQuietly(5000);
                    attemptCount = remainingAttempts;
                }
            }
        } catch (Exception exception) {
        }
    }
}
