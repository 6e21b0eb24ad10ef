/*
 * Builds the app's network list through the SDK's availability filter. It takes the cached scan
 * results, or asks the WifiManager when none are cached, puts them in a JSON request under the
 * scan-results key, and turns each ScanEntry that comes back into a WlanNetwork. If DeviceState
 * holds neither results nor a WifiManager, the SDK gets an empty list.
 */
package com.lorleza.wlan.sdk.api;

import android.net.wifi.ScanResult;

import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.scan.SDKManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's face of the SDK's network list.
 */
public final class WlanApi {

    private WlanApi() {
    }

    /**
     * The networks of the last scan. open: no Wi-Fi password; encrypted: its portal login runs
     * through the SDK (a provider of the guide config).
     */
    public static List<WlanNetwork> getNetworks() {
        List<WlanNetwork> networks = new ArrayList<WlanNetwork>();
        DeviceState deviceState = DeviceState.getInstance();
        List<ScanResult> results = deviceState.scanResults;
        if (results == null && deviceState.wifiManager != null) {
            results = deviceState.wifiManager.getScanResults();
        }
        JSONObject json = new JSONObject();
        try {
            // Copies the list so the request never holds the device state's own list, and a null
            // list becomes an empty one.
            json.put(ConfigKeys.scanResultsKey, new ArrayList<ScanResult>(
                    results == null ? new ArrayList<ScanResult>() : results));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null answer gives an empty list, never null.
        ArrayList<?> entries = SDKManager.getInstance().getAvailableNetworks(json);
        if (entries != null) {
            for (Object item : entries) {
                // The cast assumes every element is a ScanEntry; any other type throws
                // ClassCastException.
                ScanEntry entry = (ScanEntry) item;
                WlanNetwork network = new WlanNetwork();
                network.ssid = entry.ssid;
                network.level = entry.level;
                network.open = entry.level == 0;
                // Example: providerId 2 gives encrypted true, and providerId 0 gives false.
                network.encrypted = entry.providerId != 0;
                networks.add(network);
            }
        }
        return networks;
    }
}
