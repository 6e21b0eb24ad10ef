/*
 * Listens to Wi-Fi broadcasts and keeps the shared DeviceState and listeners in step with them.
 * Connection changes refresh the state and authenticate when no session exists. They then either
 * report availability and update ConnectionTracker, or start a scan when not connected to the
 * portal. Scan results are split into commerce and carrier lists, counted per frequency, ranked,
 * and handed to a ScanResultsTask posted on the manager's handler. State broadcasts are turned
 * into WifiEventDispatcher events, with supplicant and connectivity events sent only when their
 * state changes.
 */
package com.lorleza.wlan.sdk.scan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorleza.wlan.sdk.api.ScanAvailability;
import com.lorleza.wlan.sdk.config.SdkConstants;
import com.lorleza.wlan.sdk.config.SdkSettings;
import com.lorleza.wlan.sdk.connect.ConnectionTracker;
import com.lorleza.wlan.sdk.event.WifiEventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class WifiStateReceiver extends BroadcastReceiver {
    /**
     * Shared with ScanResultsTask, which reaches the same DeviceState through its receiver field.
     */
    final DeviceState manager;

    WifiStateReceiver(DeviceState manager) {
        this.manager = manager;
    }

    /**
     * Null at first, so the first supplicant state seen counts as a change; after that, only
     * changes do.
     */
    private SupplicantState lastSupplicantState;
    /**
     * Plays the same role for the Wi-Fi network's detailed state.
     */
    private NetworkInfo.DetailedState lastConnectivityState;

    @Override
    @SuppressLint({"NewApi"})
    public final void onReceive(Context context, Intent intent) {
        // STATE_CHANGE also matches the check further down, so such a broadcast runs both blocks.
        if (intent.getAction().equals("android.net.wifi.STATE_CHANGE") || intent.getAction().equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
            try {
                // Refreshed first so the session and portal checks below read current values.
                this.manager.refreshWifiState();
                if (!this.manager.hasSession()) {
                    this.manager.authenticate();
                }

                if (this.manager.isPortalConnected()) {
                    if (this.manager.notificationsEnabled) {
                        JSONObject payload = new JSONObject();
                        List apList = new ArrayList();
                        // The list holds the one value from getBssid, sent under the SSID list
                        // key.
                        apList.add(this.manager.getBssid());

                        try {
                            payload.put(SdkConstants.KEY_AVAILABILITY, ScanAvailability.AvailableCarrier);
                            payload.put(SdkConstants.KEY_SSID_LIST, apList);
                        } catch (JSONException e) {
                        }

                        SDKManager.getInstance().notifyAccessPointState(payload);
                    }

                    // The connection is reported to ConnectionTracker only when this value equals
                    // the preferred SSID and the tracker has it pending.
                    if (this.manager.getBssid().equals(DeviceState.getInstance().preferredSsid) && ConnectionTracker.getInstance().isPending(this.manager.getBssid())) {
                        ConnectionTracker.getInstance().onConnected(this.manager.getBssid());
                    }
                } else {
                    if (this.manager.notificationsEnabled) {
                        JSONObject payload = new JSONObject();

                        try {
                            payload.put(SdkConstants.KEY_AVAILABILITY, ScanAvailability.NotAvailable);
                        } catch (JSONException e) {
                        }

                        SDKManager.getInstance().notifyAccessPointState(payload);
                    }

                    // Any non-idle tracker state counts as a lost connection here.
                    if (!ConnectionTracker.getInstance().isIdle()) {
                        ConnectionTracker.getInstance().onDisconnected();
                    }

                    // The requested scan's results come back as a SCAN_RESULTS broadcast, handled
                    // below.
                    this.manager.wifiManager.startScan();
                }
            } catch (Exception error) {
                // Errors are only printed, and the state block below still runs.
                error.printStackTrace();
            }
        } else if (intent.getAction().equals("android.net.wifi.SCAN_RESULTS")) {
            if (this.manager.wifiManager != null) {
                try {
                    this.manager.scanResults = this.manager.wifiManager.getScanResults();
                    // Both lists are reused across scans and cleared, so they hold only this
                    // scan's results.
                    this.manager.carrierResults = this.manager.carrierResults == null ? new ArrayList<ScanResult>() :
                            this.manager.carrierResults;
                    this.manager.carrierResults.clear();
                    this.manager.commerceResults = this.manager.commerceResults == null ? new ArrayList<ScanResult>() :
                            this.manager.commerceResults;
                    this.manager.commerceResults.clear();
                    // Number of access points seen on each frequency
                    HashMap frequencyCount = new HashMap();
                    // The RSSI floor switches to a separate setting while the last availability
                    // was AvailableCarrier. The test is strict: with a floor of -80, a level of
                    // -80 is rejected.
                    int scanRssi = SdkSettings.carrierRssiThreshold;
                    if (this.manager.availability == ScanAvailability.AvailableCarrier) {
                        scanRssi = SdkSettings.availableCarrierRssiThreshold;
                    }

                    boolean hasSelectableCarrierBss = false;

                    for (ScanResult result : this.manager.scanResults) {
                        // Every result goes through processScanResult, whichever list it ends up
                        // in.
                        this.manager.processScanResult(result);
                        // Keyed by boxed frequency, so three results on 2412 MHz leave 2412 -> 3.
                        if (frequencyCount.containsKey(result.frequency)) {
                            frequencyCount.put(result.frequency, ((Integer) frequencyCount.get(result.frequency)).intValue() + 1);
                        } else {
                            frequencyCount.put(result.frequency, 1);
                        }

                        // A commerce marker in the lowercased capabilities takes precedence: such
                        // a result never enters the carrier list, even if it is selectable.
                        if (result.capabilities.toLowerCase().indexOf(SdkConstants.COMMERCE_MARKER) != -1 || result.capabilities.toLowerCase().indexOf(SdkConstants
                                .SECOND_COMMERCE_MARKER) != -1) {
                            this.manager.commerceResults.add(result);
                        } else if (this.manager.isSelectable(result.SSID, result.BSSID) && result.level > scanRssi) {
                            this.manager.carrierResults.add(result);
                            // Fires once per qualifying result, so an SSID seen on several BSSIDs
                            // fires several times.
                            WifiEventDispatcher.getInstance().onCarrierSsidFound(result.SSID);
                            hasSelectableCarrierBss = true;
                        }
                    }

                    // Sent before onScanFinished when no carrier result passed the selectable and
                    // RSSI checks.
                    if (!hasSelectableCarrierBss) {
                        WifiEventDispatcher.getInstance().onNoCarrierFound();
                    }

                    WifiEventDispatcher.getInstance().onScanFinished();
                    // Ranking reads the lists in scan order, since the in-place priority sorts run
                    // only after both maps are built; the last argument is 1 for carrier and 2 for
                    // commerce.
                    HashMap availableCarrierEntries = DeviceState.rankResults(this.manager.carrierResults, frequencyCount, this.manager
                            .carrierPriorities, 1);
                    HashMap availableCommerceEntries = DeviceState.rankResults(this.manager.commerceResults, frequencyCount, this
                            .manager.commercePriorities, 2);
                    DeviceState.sortByPriority(this.manager.carrierResults, this.manager.carrierPriorities);
                    DeviceState.sortByPriority(this.manager.commerceResults, this.manager.commercePriorities);
                    // Counts down once per scan and resets to the interval after reaching 0;
                    // ScanResultsTask runs the commerce step only while it reads 0.
                    if (this.manager.scanCountdown > 0) {
                        --this.manager.scanCountdown;
                    } else {
                        this.manager.scanCountdown = SdkSettings.commerceScanInterval;
                    }

                    // The task runs later on the handler's thread, so it reads the fields set here
                    // along with any changes made before it runs.
                    this.manager.handler.post(new ScanResultsTask(this, availableCarrierEntries, availableCommerceEntries));
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        }

        // The empty string joins into WIFI_STATE_CHANGED; the block needs wifiManager and runs
        // after either branch above.
        if ((intent.getAction().equals("android.net.wifi.STATE_CHANGE") || intent.getAction().equals("android.net.wifi" + "" +
                ".WIFI_STATE_CHANGED") || intent.getAction().equals("android.net.wifi.supplicant.STATE_CHANGE")) && this.manager.wifiManager != null) {
            int wifiState = this.manager.wifiManager.getWifiState();
            // Other states dispatch nothing. These two fire on every matching broadcast, not only
            // on change.
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                WifiEventDispatcher.getInstance().onWifiEnabled();
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                WifiEventDispatcher.getInstance().onWifiDisabled();
            }

            WifiInfo wifiInfo = this.manager.wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                SupplicantState supplicantState = wifiInfo.getSupplicantState();
                // Nothing is dispatched while the supplicant state is unchanged.
                if (this.lastSupplicantState != supplicantState) {
                    this.lastSupplicantState = supplicantState;
                    // Both handshake states map to onHandshake, and ASSOCIATING and ASSOCIATED map
                    // to onAssociating; states outside the handled ones are recorded but dispatch
                    // nothing.
                    if (supplicantState != SupplicantState.FOUR_WAY_HANDSHAKE && supplicantState != SupplicantState.GROUP_HANDSHAKE) {
                        if (supplicantState == SupplicantState.DISCONNECTED) {
                            WifiEventDispatcher.getInstance().onSupplicantDisconnected();
                        } else if (supplicantState != SupplicantState.ASSOCIATING && supplicantState != SupplicantState.ASSOCIATED) {
                            if (supplicantState == SupplicantState.COMPLETED) {
                                try {
                                    // Records whose SSID matches the current SSID, ignoring case,
                                    // are marked connected with a connect time; an exception stops
                                    // the loop, but onSupplicantCompleted is still sent.
                                    for (JSONObject object : this.manager.pendingRecords) {
                                        if (object.getString(SdkConstants.KEY_SSID).equalsIgnoreCase(this.manager.getSsid())) {
                                            object.put(SdkConstants.KEY_CONNECTED, true);
                                            object.put(SdkConstants.KEY_CONNECT_TIME, System.currentTimeMillis());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                WifiEventDispatcher.getInstance().onSupplicantCompleted();
                            } else if (supplicantState == SupplicantState.SCANNING) {
                                WifiEventDispatcher.getInstance().onSupplicantScanning();
                            }
                        } else {
                            WifiEventDispatcher.getInstance().onAssociating();
                        }
                    } else {
                        WifiEventDispatcher.getInstance().onHandshake();
                    }
                }
            }

            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                // As with the supplicant state, only a change of detailed state dispatches.
                if (this.lastConnectivityState != detailedState) {
                    this.lastConnectivityState = detailedState;
                    if (NetworkInfo.DetailedState.CONNECTING == detailedState) {
                        WifiEventDispatcher.getInstance().onConnecting();
                    } else if (NetworkInfo.DetailedState.OBTAINING_IPADDR == detailedState || NetworkInfo.DetailedState.AUTHENTICATING == detailedState) {
                        // AUTHENTICATING is reported as the same event as OBTAINING_IPADDR.
                        WifiEventDispatcher.getInstance().onObtainingAddress();
                    } else if (NetworkInfo.DetailedState.CONNECTED == detailedState) {
                        try {
                            // Unlike the COMPLETED path, this marks matching records connected
                            // without setting a connect time.
                            for (JSONObject object : this.manager.pendingRecords) {
                                if (object.getString(SdkConstants.KEY_SSID).equalsIgnoreCase(this.manager.getSsid())) {
                                    object.put(SdkConstants.KEY_CONNECTED, true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        WifiEventDispatcher.getInstance().onConnected();
                    } else if (NetworkInfo.DetailedState.SUSPENDED == detailedState) {
                        WifiEventDispatcher.getInstance().onSuspended();
                    } else if (NetworkInfo.DetailedState.FAILED == detailedState) {
                        WifiEventDispatcher.getInstance().onConnectFailed();
                    } else if (NetworkInfo.DetailedState.DISCONNECTED == detailedState) {
                        WifiEventDispatcher.getInstance().onDisconnected();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && NetworkInfo.DetailedState.BLOCKED == detailedState) {
                        WifiEventDispatcher.getInstance().onBlocked();
                    }
                }
            }
        }
    }
}
