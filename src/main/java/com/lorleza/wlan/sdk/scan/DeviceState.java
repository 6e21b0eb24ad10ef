/*
 * Holds the mutable Wi-Fi picture that scan, monitor and login code read and write through one
 * lazily built singleton; its constructor fetches the system managers from SDKManager's context.
 * Scan handling records each access point by BSSID in parallel maps, keeps the strongest result
 * per SSID or BSSID, and sorts results by the priorities LoginManager copies in from the guide
 * config. The connection checks combine the system managers, DeviceIdentity's login records and
 * those priorities to tell connected, portal-connected and logged-in apart. The watch tasks run on
 * handler, and access reports wait in pendingRecords and pendingReports.
 */
package com.lorleza.wlan.sdk.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lorleza.wlan.sdk.api.ConfigData;
import com.lorleza.wlan.sdk.api.ScanAvailability;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.config.SdkConstants;
import com.lorleza.wlan.sdk.connect.ConnectionTracker;
import com.lorleza.wlan.sdk.identity.DeviceIdentity;
import com.lorleza.wlan.sdk.server.ApiClient;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's Wi-Fi state, shared by the SDK and the app: the system managers and the receiver of
 * the Wi-Fi broadcasts, the watch tasks run on the SDK's handler, the scan results ranked by
 * priority and signal, and the records waiting to be sent.
 */
public class DeviceState {
    private static DeviceState instance = null;

    /**
     * Both managers stay null until refreshWifiState finds a context, and each method that uses
     * them checks for null first.
     */
    public WifiManager wifiManager;
    public ConnectivityManager connectivityManager;
    /**
     * updateScanResults does nothing while this is null, and stopMonitoring sets it to null.
     */
    public Handler handler;
    public final BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);
    /**
     * Lets stopMonitoring unregister wifiReceiver only when it was registered, and only once.
     */
    public boolean receiverRegistered;
    public final Runnable monitorTask = new WifiMonitorTask(this);
    public final Runnable checkTask = new PeriodicTask(this);
    final Runnable scanTask = new WifiScanTask(this);
    public JSONObject storedState;

    // What the scans saw, by BSSID
    public HashMap<String, Integer> rssiMap = new HashMap<String, Integer>();
    /**
     * These five maps are keyed by BSSID and written together by processScanResult; no method of
     * this class removes entries, so they grow with every access point seen.
     */
    public HashMap<String, String> ssidMap = new HashMap<String, String>();
    public HashMap<String, Integer> securityMap = new HashMap<String, Integer>();
    public HashMap<String, Integer> frequencyMap = new HashMap<String, Integer>();
    public HashMap<String, Long> lastSeenMap = new HashMap<String, Long>();

    public boolean scanPending;
    public boolean connecting;
    public boolean carrierAvailable;
    public boolean active;
    public boolean notificationsEnabled;
    public ScanAvailability availability = ScanAvailability.NotAvailable;

    /** SSID to priority of the carrier and commerce networks (the guide config). */
    public final HashMap<String, Integer> carrierPriorities = new HashMap<String, Integer>();
    public final HashMap<String, Integer> commercePriorities = new HashMap<String, Integer>();

    public List<ScanResult> scanResults;
    public ArrayList<ScanResult> carrierResults;
    public ArrayList<ScanResult> commerceResults;
    /**
     * getSsidAt and getBssidAt index into this list, treating a null list or an index past its end
     * as no candidate.
     */
    public ArrayList<Map.Entry<String, ScanResult>> bestEntries;
    public ArrayList<Map.Entry<String, JSONObject>> commerceEntries;
    /**
     * The merchant list that filterEntries matches by BSSID; while it is null, no entries are
     * found.
     */
    public ArrayList<JSONObject> qadList;
    public String bestSsid, bestBssid, selectedSsid, selectedBssid;
    /** The SSID a login asked for. */
    public String preferredSsid;
    /**
     * Keeps the last non-null SSID, so it survives a disconnect after getSsid turns null.
     */
    public String lastSsid;
    public int scanCountdown;
    public int scanCounter;
    /** Scales the monitor's repost delay; it starts at 1 so that a pass never reposts at once. */
    public int failureCount = 1;
    public boolean rssiWarned;

    /** Access reports waiting to be sent, and access points to report once on a portal network. */
    public final ArrayList<JSONObject> pendingRecords = new ArrayList<JSONObject>();
    /**
     * Maps BSSID to SSID; reportAccessPoint never queues a BSSID already in reportedSsids.
     */
    public final HashMap<String, String> pendingReports = new HashMap<String, String>();
    public final HashMap<String, String> reportedSsids = new HashMap<String, String>();

    private DeviceState() {
        // Fetches the managers now if SDKManager already has a context; otherwise a later
        // refreshWifiState call does it.
        refreshWifiState();
    }

    public static synchronized DeviceState getInstance() {
        if (instance == null) {
            instance = new DeviceState();
        }
        return instance;
    }

    /** Strips the quotes Android puts around an SSID; the unknown SSID gives null. */
    public static String normalizeSsid(String ssid) {
        // Trace: the quoted form of Lobby gives Lobby, a lone quote character is returned as is
        // because the length must exceed 1, and WifiManager.UNKNOWN_SSID gives null.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return null;
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Copies only the two flags; other fields of ConfigData are not read here.
     */
    public static void setConfig(ConfigData config) {
        DeviceState deviceState = getInstance();
        deviceState.active = config.active;
        deviceState.notificationsEnabled = config.notificationsEnabled;
    }

    /** Forgets the network a login asked for. */
    static void clearConnectionState(DeviceState deviceState) {
        deviceState.preferredSsid = null;
    }

    /**
     * The strongest result of each network: by SSID for kind 1 (carrier), by BSSID otherwise. Of
     * two equal signals the one on the less crowded frequency wins. Networks without a priority are
     * left out of kind 1.
     */
    static HashMap rankResults(List<ScanResult> results, HashMap frequencyCount, HashMap<String, Integer> priorities,
            int kind) {
        HashMap<String, ScanResult> ranked = new HashMap<String, ScanResult>();
        for (ScanResult result : results) {
            // Only kind 1 consults priorities; other kinds key by BSSID, so they merge results
            // only when the same BSSID appears twice.
            String key = kind == 1 ? normalizeSsid(result.SSID) : result.BSSID;
            // Results with a null key, such as an unknown SSID, are always skipped.
            if (key == null || (kind == 1 && !priorities.containsKey(key))) {
                continue;
            }
            ScanResult best = ranked.get(key);
            // Trace for kind 1: two results of one SSID, both at -60, on frequencies counted 3 and
            // 1, keep the one on the count-1 frequency; a later result at -55 replaces it whatever
            // its frequency.
            if (best == null || result.level > best.level || (result.level == best.level
                    && crowd(frequencyCount, result) < crowd(frequencyCount, best))) {
                ranked.put(key, result);
            }
        }
        return ranked;
    }

    private static int crowd(HashMap frequencyCount, ScanResult result) {
        // The frequency is boxed to Integer for the lookup, and a frequency absent from the map
        // counts as 0, the least crowded.
        Object count = frequencyCount.get(result.frequency);
        return count == null ? 0 : (Integer) count;
    }

    /** Highest priority first, then the strongest signal. */
    static void sortByPriority(List<ScanResult> results, final HashMap<String, Integer> priorities) {
        Collections.sort(results, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult first, ScanResult second) {
                // Second minus first gives descending order: priorities 5 and 2 give 3, putting
                // the priority-5 result first, and equal priorities fall back to level, so -50
                // sorts before -70.
                int difference = priority(priorities, second.SSID) - priority(priorities, first.SSID);
                return difference != 0 ? difference : second.level - first.level;
            }
        });
    }

    private static int priority(HashMap<String, Integer> priorities, String ssid) {
        // Normalizing makes quoted and unquoted forms of an SSID hit the same key; an SSID without
        // a priority reads 0.
        Integer value = priorities.get(normalizeSsid(ssid));
        return value == null ? 0 : value;
    }

    private WifiInfo connectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** The SSID the device is on, or null. */
    public final String getSsid() {
        WifiInfo info = connectionInfo();
        return info == null ? null : normalizeSsid(info.getSSID());
    }

    public final String getBssid() {
        WifiInfo info = connectionInfo();
        return info == null ? null : info.getBSSID();
    }

    public final String getSsidAt(int index) {
        return bestEntries == null || index >= bestEntries.size() ? null
                : normalizeSsid(bestEntries.get(index).getValue().SSID);
    }

    public final String getBssidAt(int index) {
        return bestEntries == null || index >= bestEntries.size() ? null : bestEntries.get(index).getValue().BSSID;
    }

    public final String getDeviceId() {
        return SDKManager.getUuid();
    }

    /** The session is the SDK's login on the current network; its id is that network. */
    public final boolean hasSession() {
        // True only when DeviceIdentity holds a record for the SSID the device is on now; a record
        // for another network doesn't count.
        return DeviceIdentity.getInstance().isBound();
    }

    public final String getSessionId() {
        return getSsid();
    }

    public final boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** Associated with an access point. */
    public final boolean isWifiLinked() {
        WifiInfo info = connectionInfo();
        // COMPLETED means the supplicant finished association and authentication; it says nothing
        // about IP configuration or internet access.
        return info != null && info.getSupplicantState() == SupplicantState.COMPLETED;
    }

    /** The Wi-Fi network is connected. */
    public final boolean isConnected() {
        if (connectivityManager == null) {
            // Without a ConnectivityManager, the supplicant state stands in for connectivity.
            return isWifiLinked();
        }
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** Connected to a network of the guide config, one whose portal the SDK logs in to. */
    public final boolean isPortalConnected() {
        // isKnown decides on the SSID alone, by its presence in carrierPriorities.
        return isConnected() && isKnown(getSsid(), getBssid());
    }

    public final boolean isPortalReady() {
        return isConnected() && hasSession();
    }

    public final boolean isOnline() {
        // The && short-circuit means checkInternetAccess runs only while Wi-Fi is connected.
        return isConnected() && ApiClient.getInstance().checkInternetAccess();
    }

    public final boolean isWifiReady() {
        return wifiManager != null && connectivityManager != null;
    }

    /** Some network is up to reach the server. */
    public final boolean canRetry() {
        // Looks at the active network of any type, so mobile data counts here, while isConnected
        // looks at Wi-Fi only.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public final boolean isValidSsid(String ssid) {
        // Null, the unknown SSID and the empty string give false.
        return normalizeSsid(ssid) != null && ssid.length() > 0;
    }

    /** A BSSID the scans have seen. */
    public final boolean isValidBssid(String bssid) {
        return bssid != null && ssidMap.containsKey(bssid);
    }

    public final boolean isKnown(String ssid, String bssid) {
        return carrierPriorities.containsKey(normalizeSsid(ssid));
    }

    /** A carrier network that isn't blocked. */
    public final boolean isSelectable(String ssid, String bssid) {
        // The block flag is read from DeviceIdentity under the normalized SSID, so a network with
        // no record is never blocked.
        return isKnown(ssid, bssid) && !DeviceIdentity.getInstance().isBlocked(normalizeSsid(ssid));
    }

    /** The SSID the scans saw on a BSSID, when its security matches. */
    public final String resolveSsid(String bssid, int security) {
        Integer seen = securityMap.get(bssid);
        // The null check comes before the unboxed comparison; e.g. a BSSID seen with security 2
        // and queried with 2 gives its SSID, but queried with 0 gives null.
        return seen != null && seen == security ? ssidMap.get(bssid) : null;
    }

    public final int getSsidPriority(String ssid) {
        return priority(carrierPriorities, ssid);
    }

    /** 0 open, 1 WEP, 2 WPA/WPA2 PSK, 3 EAP. */
    public final int parseCapability(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        // Checked from the strongest kind down, so text naming both EAP and PSK reads 3; e.g.
        // "[WPA2-PSK-CCMP][ESS]" gives 2 and "[ESS]" gives 0.
        if (capabilities.contains("EAP")) {
            return 3;
        }
        if (capabilities.contains("PSK")) {
            return 2;
        }
        return capabilities.contains("WEP") ? 1 : 0;
    }

    public final void processScanResult(ScanResult result) {
        // Each call overwrites that BSSID's values, so the maps hold its latest sighting, with the
        // last-seen time in wall-clock milliseconds.
        rssiMap.put(result.BSSID, result.level);
        ssidMap.put(result.BSSID, normalizeSsid(result.SSID));
        securityMap.put(result.BSSID, parseCapability(result.capabilities));
        frequencyMap.put(result.BSSID, result.frequency);
        lastSeenMap.put(result.BSSID, System.currentTimeMillis());
    }

    /**
     * The networks of the given BSSIDs that the merchant list names, with their merchant, the
     * merchant's priority and when they were last seen, in EntryComparator's order.
     */
    public final HashMap<String, JSONObject> filterEntries(HashMap<String, JSONObject> entries) {
        List<Map.Entry<String, JSONObject>> found = new ArrayList<Map.Entry<String, JSONObject>>();
        if (qadList != null) {
            for (JSONObject merchant : qadList) {
                String bssid = merchant.optString(ConfigKeys.bssidKey);
                JSONObject entry = entries.get(bssid);
                if (entry != null) {
                    // Changes the caller's JSONObjects in place, adding merchant, priority and the
                    // last-seen time in whole seconds (0 if never seen); e.g. 125400 ms gives 125.
                    try {
                        Long lastSeen = lastSeenMap.get(bssid);
                        entry.put(ConfigKeys.merchantKey, merchant.optString(ConfigKeys.merchantKey));
                        entry.put(ConfigKeys.PRIORITY_KEY, merchant.optInt(ConfigKeys.PRIORITY_KEY));
                        entry.put(ConfigKeys.TIME_KEY, lastSeen == null ? 0 : (int) (lastSeen / 1000L));
                        found.add(new AbstractMap.SimpleEntry<String, JSONObject>(bssid, entry));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Sorting comes before copying into a LinkedHashMap, which keeps that order for callers
        // that iterate the result; a BSSID named by two merchants keeps its first sorted position.
        Collections.sort(found, new EntryComparator(this));
        LinkedHashMap<String, JSONObject> result = new LinkedHashMap<String, JSONObject>();
        for (Map.Entry<String, JSONObject> entry : found) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /** The commerce results that have a priority, scored by it, by BSSID. */
    public final HashMap<String, JSONObject> filterByPriority(HashMap<String, Integer> priorities) {
        // Keyed by BSSID, so one SSID seen on several access points gives several entries; e.g. an
        // SSID with priority 4 on two BSSIDs yields two entries scored 4.
        HashMap<String, JSONObject> result = new HashMap<String, JSONObject>();
        if (commerceResults == null) {
            return result;
        }
        for (ScanResult scanResult : commerceResults) {
            String ssid = normalizeSsid(scanResult.SSID);
            if (priorities.containsKey(ssid)) {
                try {
                    JSONObject entry = new JSONObject();
                    entry.put(ConfigKeys.ssidKey, ssid);
                    entry.put(ConfigKeys.bssidKey, scanResult.BSSID);
                    entry.put(SdkConstants.KEY_SCORE, priorities.get(ssid));
                    result.put(scanResult.BSSID, entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public final void disconnect() {
        if (wifiManager != null) {
            wifiManager.disconnect();
        }
    }

    /** Drops a saved network. */
    public final void disconnectNetwork(int networkId) {
        if (wifiManager != null) {
            wifiManager.disableNetwork(networkId);
            wifiManager.removeNetwork(networkId);
        }
    }

    /** Joins the network a login asked for, else the candidate at the index, and scans again. */
    @SuppressWarnings("deprecation")
    public final void requestScan(int index) {
        if (wifiManager == null) {
            return;
        }
        // The preferred SSID wins over the ranked candidate, and in that case ConnectionTracker is
        // given a null BSSID.
        String ssid = preferredSsid != null ? preferredSsid : getSsidAt(index);
        if (ssid != null) {
            ConnectionTracker.getInstance().track(ssid, preferredSsid != null ? null : getBssidAt(index));
            // The configuration is an open network: a quoted SSID with key management NONE.
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int networkId = wifiManager.addNetwork(config);
            // addNetwork returns -1 when it fails; then nothing is enabled, but the scan below
            // still starts.
            if (networkId != -1) {
                // Passing true for attemptConnect disables the other saved networks, so the device
                // moves to this one.
                wifiManager.enableNetwork(networkId, true);
            }
        }
        // Runs whether or not a network was joined, including when there is no candidate.
        wifiManager.startScan();
    }

    /** Starts the scan loop over again. */
    public final void updateScanResults() {
        if (handler != null) {
            // Removing first leaves only one pending run of scanTask, so repeated calls don't
            // stack scan loops.
            handler.removeCallbacks(scanTask);
            handler.post(scanTask);
        }
    }

    /** Takes the system managers when missing, and notes the network the device is on. */
    public final void refreshWifiState() {
        Context context = SDKManager.getContext();
        if (context != null) {
            // Each manager is fetched only while missing, so later calls keep the existing
            // instances.
            if (wifiManager == null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        }
        // Reads the SSID even when no context was found; getSsid then gives null and lastSsid is
        // kept.
        String ssid = getSsid();
        if (ssid != null) {
            lastSsid = ssid;
        }
        // Recomputed on every refresh, so it turns false once the device leaves a guide network.
        carrierAvailable = isPortalConnected();
    }

    /** Logs in to a portal network the device joined by itself, when the app allows it. */
    public final void authenticate() {
        // All four conditions must hold: auto-connect is on, the device is on a guide network, a
        // main handler exists, and SDKManager is not busy; otherwise nothing is posted.
        if (SdkConfig.autoConnect && isPortalConnected() && SDKManager.mainHandler != null
                && !SDKManager.getInstance().busy) {
            JSONObject params = new JSONObject();
            try {
                // If a put fails, the task is still posted with whatever params were set.
                params.put(ConfigKeys.extraInfoKey, SDKManager.getUuid());
                params.put(ConfigKeys.ssidKey, getSsid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The task runs on the main handler instead of this thread, carrying the device id and
            // the current SSID.
            SDKManager.mainHandler.post(new LogoutTask(SDKManager.getInstance(), params, null));
        }
    }

    /** Asks the server for the merchants of the access points seen, while logged in. */
    public final void queryMerchants() {
        // Sends every scan result stamped with the current time, including results whose SSID
        // normalizes to null.
        if (hasSession() && scanResults != null && !scanResults.isEmpty()) {
            ArrayList<JSONObject> records = new ArrayList<JSONObject>();
            for (ScanResult result : scanResults) {
                records.add(record(normalizeSsid(result.SSID), result.BSSID));
            }
            ApiClient.getInstance().queryQad(records);
        }
    }

    private static JSONObject record(String ssid, String bssid) {
        JSONObject record = new JSONObject();
        try {
            record.put(SdkConstants.KEY_SSID, ssid);
            record.put(ConfigKeys.bssidKey, bssid);
            record.put(ConfigKeys.TIME_KEY, System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record;
    }

    public final void reconnect() {
        if (wifiManager != null) {
            wifiManager.reconnect();
        }
    }

    /** Reports an access point without internet access. */
    public final void reportAccess(String ssid, String bssid) {
        // Only queued here; no method of this class sends or clears pendingRecords.
        pendingRecords.add(record(ssid, bssid));
    }

    /** Keeps the access point to report once the device is on a portal network. */
    public final void reportAccessPoint(String ssid) {
        String bssid = getBssid();
        // Keyed by BSSID, so a second call for the same access point replaces its SSID.
        if (ssid != null && bssid != null && !reportedSsids.containsKey(bssid)) {
            pendingReports.put(bssid, ssid);
        }
    }

    /** Reports the internet access of the portal network the SDK logged in to. */
    public final boolean shouldReportPeriodically() {
        // The device must be on a guide network and hold a login record for it.
        return isPortalConnected() && hasSession();
    }

    /**
     * Stops the watch tasks and the receiver. The tasks repost themselves only while the handler is
     * set, so it is dropped first; register sets it again.
     */
    public final void stopMonitoring() {
        Handler stopped = handler;
        handler = null;
        if (stopped != null) {
            stopped.removeCallbacks(monitorTask);
            stopped.removeCallbacks(checkTask);
            stopped.removeCallbacks(scanTask);
        }
        if (receiverRegistered) {
            try {
                // unregisterReceiver throws for a receiver that is not registered, and a null
                // context throws here too; the catch covers both, and the flag is cleared either
                // way.
                SDKManager.getContext().unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }
    }
}
