/*
 * Watches the Wi-Fi link and reposts itself on DeviceState's handler. With monitoring on, it
 * fetches the WifiManager when needed. When the portal is connected, it sends pending access
 * reports and reconnects if there is no session. On a plain Wi-Fi link it checks signal strength:
 * a second weak reading leads to a disconnect and reconnect, and a good reading reports the access
 * point. With monitoring off it only clears the connection state. Each pass ends by reposting
 * itself with a delay that grows with failureCount, unless a weak-signal recheck was posted
 * instead.
 */
package com.lorleza.wlan.sdk.scan;

import android.net.wifi.WifiManager;

import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.identity.DeviceIdentity;
import com.lorleza.wlan.sdk.session.ReportCache;
import com.lorleza.wlan.sdk.session.SdkUtils;

import java.util.Iterator;
import java.util.Map;

final class WifiMonitorTask implements Runnable {
    final DeviceState monitor;
    WifiMonitorTask(DeviceState deviceState) {
        monitor = deviceState;
    }

    @Override
    public final void run() {
        try {
            if (SdkConfig.monitorEnabled) {
                if (monitor.wifiManager == null) {
                    SDKManager.getInstance();
                    // "wifi" is the Context.WIFI_SERVICE name; the result of getInstance is not
                    // used.
                    monitor.wifiManager = (WifiManager) SDKManager.getContext().getSystemService("wifi");
                }
                if (monitor.wifiManager != null) {
                    if (!monitor.isWifiReady()) {
                        monitor.refreshWifiState();
                    }
                    if (monitor.isPortalConnected()) {
                        DeviceState.clearConnectionState(monitor);
                        // Pending reports map BSSID keys to SSID values, so reportAccess gets the
                        // SSID first; the map is emptied once every entry has been sent.
                        if (monitor.pendingReports != null) {
                            Iterator it = monitor.pendingReports.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                monitor.reportAccess((String) entry.getValue(), (String) entry.getKey());
                            }
                            monitor.pendingReports.clear();
                        }
                        // Reconnect is skipped while the SDK is busy or a session already exists.
                        if (!DeviceState.getInstance().hasSession() && !SDKManager.getInstance().busy) {
                            monitor.reconnect();
                        }
                    } else if (monitor.isWifiLinked()) {
                        // A reading equal to the threshold counts as weak: with a threshold of
                        // -80, an RSSI of -80 or -90 takes this branch.
                        if (monitor.wifiManager.getConnectionInfo().getRssi() <= SdkConfig.rssiThreshold) {
                            DeviceState.clearConnectionState(monitor);
                            // a weak signal is checked once more before disconnecting
                            if (!monitor.rssiWarned) {
                                monitor.rssiWarned = true;
                                monitor.handler.postDelayed(this, SdkConfig.rssiCheckDelay);
                                // Returning skips the repost at the end, so only the recheck is
                                // queued.
                                return;
                            }
                            monitor.rssiWarned = false;
                            // After the second weak reading the flag is cleared. The disconnect, a
                            // 1 s pause and the reconnect happen only when the identity is unbound
                            // and the SDK is not busy.
                            if (!DeviceIdentity.getInstance().isBound() && !SDKManager.getInstance().busy) {
                                DeviceState.getInstance().wifiManager.disconnect();
                                SdkUtils.sleepQuietly(1000);
                                monitor.reconnect();
                            }
                        } else {
                            monitor.reportAccessPoint(monitor.lastSsid);
                            // Each good-signal pass raises failureCount, which lengthens the next
                            // delay. Each time the count reaches a multiple of 5 a report retry
                            // with 2 is also scheduled.
                            monitor.failureCount++;
                            if (monitor.failureCount % 5 == 0) {
                                ReportCache.getInstance().scheduleRetry(2);
                            }
                        }
                    }
                }
            } else {
                DeviceState.clearConnectionState(monitor);
            }
        } catch (Exception exception) {
            // The exception is logged, and the task is still reposted below.
            exception.printStackTrace();
        }
        // Without a handler nothing is reposted, and the monitoring loop ends here.
        if (monitor.handler != null) {
            // failureCount starts at 1, so the delay is at least one step. For example, a step
            // of 1000 with failureCount 3 gives 3000 ms.
            monitor.handler.postDelayed(this, SdkConfig.retryStepDelay * monitor.failureCount);
        }
    }
}
