/*
 * Runs on the manager's handler after WifiStateReceiver has ranked a scan. It turns the ranked
 * carrier map into the best and selected SSID and BSSID on the shared DeviceState. When the
 * commerce cycle is due, it sorts commerce entries by score. When notifications are on, it derives
 * an availability value and sends it with the carrier SSID list. All state it reads and writes
 * lives on receiver.manager, so it sees whatever values those fields hold when the handler runs
 * it.
 */
package com.lorleza.wlan.sdk.scan;

import android.net.wifi.ScanResult;

import com.lorleza.wlan.sdk.api.ScanAvailability;
import com.lorleza.wlan.sdk.config.SdkConstants;
import com.lorleza.wlan.sdk.config.SdkSettings;
import com.lorleza.wlan.sdk.connect.ConnectionTracker;
import com.lorleza.wlan.sdk.event.WifiEventDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ScanResultsTask implements Runnable {
    /**
     * Maps SSID to ScanResult; an empty map means no carrier entry was found in this scan.
     */
    final HashMap primaryResults;
    final HashMap secondaryResults;
    final WifiStateReceiver receiver;

    ScanResultsTask(final WifiStateReceiver receiver, HashMap primary, HashMap secondary) {
        this.receiver = receiver;
        this.primaryResults = primary;
        this.secondaryResults = secondary;
    }

    @Override
    public final void run() {
        boolean foundPrimary = false;
        boolean foundSecondary = false;

        if (!this.primaryResults.isEmpty() && this.receiver.manager.active) {
            foundPrimary = true;

            List<Map.Entry<String, ScanResult>> selectedEntries;
            // A tracked preferred SSID present in this scan is pinned as the only entry, so it
            // wins over any higher priority or stronger signal.
            if (this.receiver.manager.preferredSsid != null && ConnectionTracker.getInstance().isTracking(this.receiver.manager.preferredSsid) && this.primaryResults.containsKey(this.receiver.manager.preferredSsid)) {
                HashMap<String, ScanResult> singleEntryMap = new HashMap<String, ScanResult>();
                singleEntryMap.put(this.receiver.manager.preferredSsid, (ScanResult) this.primaryResults.get(this.receiver
                        .manager.preferredSsid));
                selectedEntries = new ArrayList<Map.Entry<String, ScanResult>>(singleEntryMap.entrySet());
            } else {
                selectedEntries = new ArrayList<Map.Entry<String, ScanResult>>(this.primaryResults.entrySet());
                Collections.sort(selectedEntries, new BestSsidComparator(this));
            }

            // Both branches build an ArrayList, so the cast holds; when the carrier map is empty,
            // bestEntries keeps the previous scan's list.
            this.receiver.manager.bestEntries = (ArrayList<Map.Entry<String, ScanResult>>) selectedEntries;
            // Index 0 exists because the carrier map was non-empty; the SSID is normalized, while
            // the BSSID is stored as reported.
            this.receiver.manager.bestSsid = DeviceState.normalizeSsid(this.receiver.manager.bestEntries.get(0).getValue().SSID);
            this.receiver.manager.bestBssid = this.receiver.manager.bestEntries.get(0).getValue().BSSID;
            this.receiver.manager.selectedSsid = this.receiver.manager.bestSsid;
            this.receiver.manager.selectedBssid = this.receiver.manager.bestBssid;
            if (!SdkSettings.suppressBestSsidEvent) {
                WifiEventDispatcher.getInstance().onBestSsidFound(this.receiver.manager.bestSsid);
            }
        }

        // The commerce map here only gates the step; the entries that get sorted come from
        // filterByPriority. scanCountdown reaching 0 means the cycle is due: with an interval of 3
        // it counts 2, 1, 0 and then resets to 3.
        if (!this.secondaryResults.isEmpty() && this.receiver.manager.active && SdkSettings.commerceEnabled && this.receiver.manager.scanCountdown == 0) {
            HashMap filtered = this.receiver.manager.filterByPriority(this.receiver.manager.commercePriorities);
            if (!filtered.isEmpty()) {
                foundSecondary = true;
                List<Map.Entry<String, JSONObject>> commerceEntries = new ArrayList<Map.Entry<String, JSONObject>>(filtered.entrySet());
                Collections.sort(commerceEntries, new ScoreComparator(this));
                this.receiver.manager.commerceEntries = (ArrayList<Map.Entry<String, JSONObject>>) commerceEntries;
            }
        }

        // When notifications are off, availability keeps its earlier value.
        if (this.receiver.manager.notificationsEnabled) {
            if (foundPrimary && foundSecondary) {
                this.receiver.manager.availability = ScanAvailability.AvailableAll;
            } else if (foundPrimary) {
                this.receiver.manager.availability = ScanAvailability.AvailableCarrier;
            } else if (foundSecondary) {
                this.receiver.manager.availability = ScanAvailability.AvailableCommerce;
            } else {
                this.receiver.manager.availability = ScanAvailability.NotAvailable;
            }

            List apSsids = new ArrayList();
            // The list holds the keys of bestEntries when this scan found a carrier entry.
            if (this.receiver.manager.bestEntries != null && foundPrimary) {
                Iterator iterator = this.receiver.manager.bestEntries.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    apSsids.add(entry.getKey());
                }
            }

            JSONObject payload = new JSONObject();

            try {
                payload.put(SdkConstants.KEY_AVAILABILITY, this.receiver.manager.availability);
                payload.put(SdkConstants.KEY_SSID_LIST, apSsids);
            } catch (JSONException e) {
            }

            // Sent on every run while notifications are on, even when nothing was found.
            SDKManager.getInstance().notifyAccessPointState(payload);
        }
    }
}
