/*
 * Runs a repeating Wi-Fi scan loop on DeviceState's handler. With scanning enabled, each pass
 * queries merchants, and from the third pass on it uploads pending records while a connection is
 * up, clearing them only after a Success upload. It then starts a scan and reposts itself after
 * connectedScanInterval when the supplicant state is COMPLETED, or after idleScanInterval
 * otherwise.
 */
package com.lorleza.wlan.sdk.scan;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.server.ApiClient;

final class WifiScanTask implements Runnable {
    final DeviceState monitor;

    WifiScanTask(DeviceState deviceState) {
        monitor = deviceState;
    }

    @Override
    public final void run() {
        try {
            WifiInfo connectionInfo;
            if (SdkConfig.scanEnabled) {
                monitor.queryMerchants();
                // The counter stops at 2. It resets to 0 only when records exist and a connection
                // is up, so with no records every later pass checks again.
                if (monitor.scanCounter < 2) {
                    monitor.scanCounter++;
                } else {
                    if (monitor.pendingRecords.size() > 0 && (monitor.isPortalConnected() || monitor.isWifiLinked())) {
                        monitor.scanCounter = 0;
                        if (ApiClient.getInstance().uploadRecords(monitor.pendingRecords) == ApiResult.Success) {
                            monitor.pendingRecords.clear();
                        }
                    }
                }
            }
            // Without a WifiManager nothing is reposted, and the loop stops.
            if (monitor.wifiManager != null) {
                monitor.wifiManager.startScan();
                connectionInfo = monitor.wifiManager.getConnectionInfo();
                if (connectionInfo != null && connectionInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                    monitor.handler.postDelayed(this, SdkConfig.connectedScanInterval);
                } else {
                    monitor.handler.postDelayed(this, SdkConfig.idleScanInterval);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Catching Throwable means errors also reschedule the task, with the idle interval.
            monitor.handler.postDelayed(this, SdkConfig.idleScanInterval);
        }
    }
}
