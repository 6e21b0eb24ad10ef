/*
 * Keeps one JSON record per SSID for each network the SDK logged in to. The singleton loads the
 * records from the FileStore entry "records" when it is first built, and only flush() writes them
 * back. recordLogin and clearRecord change the object in memory, but only clearRecord flushes, so
 * a caller that records a login must call flush() for it to survive a restart. The getters look up
 * a record by SSID and return 0 or false when the SSID is null or has no record; the text methods
 * turn those answers into strings. isBound checks the records against the network DeviceState
 * reports.
 */
package com.lorleza.wlan.sdk.identity;

import android.text.format.Time;

import com.lorleza.wlan.sdk.api.ScanEntry;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.portal.LoginManager;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.storage.FileStore;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login records of the networks the SDK logged in to, one per SSID: the count and duration the
 * login was granted, and whether the network is blocked. flush() keeps them in the FileStore.
 */
public class DeviceIdentity {
    /**
     * reload() and flush() both use this FileStore key, so changing it orphans the records already
     * stored under the old name.
     */
    private static final String RECORDS_FILE = "records";
    private static DeviceIdentity instance = null;

    /**
     * Maps SSID to an object with count, duration and time keys; reload() swaps in a new object,
     * so a reference taken before a reload keeps the old data.
     */
    public JSONObject records = new JSONObject();
    public Time time = new Time();

    private DeviceIdentity() {
        // Loading here means the first getInstance() already sees the stored records.
        reload();
    }

    public static synchronized DeviceIdentity getInstance() {
        if (instance == null) {
            instance = new DeviceIdentity();
        }
        return instance;
    }

    public final void reload() {
        try {
            String stored = FileStore.getInstance().getString(RECORDS_FILE);
            // No stored entry starts with no records; unparseable text also starts empty through
            // the catch below, and the next flush() overwrites it.
            records = stored == null ? new JSONObject() : new JSONObject(stored);
        } catch (JSONException e) {
            records = new JSONObject();
        }
    }

    public final void flush() {
        FileStore.getInstance().putString(RECORDS_FILE, records.toString());
    }

    public final boolean hasPendingLogin() {
        // True as soon as any SSID has a record, whichever network the device is on.
        return records.length() > 0;
    }

    public final boolean hasRecord(String ssid) {
        return ssid != null && records.has(ssid);
    }

    /** A login on the current network. */
    public final boolean isBound() {
        return hasRecord(DeviceState.getInstance().getSsid());
    }

    public final long getLoginCount(String ssid) {
        // optLong defaults to 0, so a missing record and a record without the key both give 0;
        // e.g. an SSID never logged in gives a count of 0.
        JSONObject record = ssid == null ? null : records.optJSONObject(ssid);
        return record == null ? 0L : record.optLong(ConfigKeys.countKey);
    }

    public final long getLoginDuration(String ssid) {
        JSONObject record = ssid == null ? null : records.optJSONObject(ssid);
        return record == null ? 0L : record.optLong(ConfigKeys.durationKey);
    }

    public final boolean isBlocked(String ssid) {
        JSONObject record = ssid == null ? null : records.optJSONObject(ssid);
        return record != null && record.optBoolean(ConfigKeys.blockedKey);
    }

    /**
     * Replaces any earlier record of the SSID in full and stamps it with the current time in
     * milliseconds; nothing reaches the FileStore until flush() is called.
     */
    public final void recordLogin(String ssid, int count, int duration) {
        if (ssid == null) {
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put(ConfigKeys.countKey, count);
            record.put(ConfigKeys.durationKey, duration);
            record.put(ConfigKeys.TIME_KEY, System.currentTimeMillis());
            records.put(ssid, record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void clearRecord(String ssid) {
        if (ssid != null) {
            records.remove(ssid);
            // Removal is written to the FileStore at once, so a cleared record does not come back
            // on the next reload().
            flush();
        }
    }

    // What the server gets to check a session: the granted count and duration, the block and the login.
    public final String loginCountText(String ssid) {
        return String.valueOf(getLoginCount(ssid));
    }

    public final String loginDurationText(String ssid) {
        return String.valueOf(getLoginDuration(ssid));
    }

    public final String blockedText(String ssid) {
        return String.valueOf(isBlocked(ssid));
    }

    public final String hasRecordText(String ssid) {
        return String.valueOf(hasRecord(ssid));
    }

    /** The networks logged in to before, for when there are no scan results to list. */
    public final ArrayList<ScanEntry> findNetworks(JSONObject json) {
        // Gives one entry per recorded SSID, in the order records yields its keys; providerId is 0
        // for an SSID the guide config doesn't name.
        ArrayList<ScanEntry> networks = new ArrayList<ScanEntry>();
        Iterator<?> keys = records.keys();
        while (keys.hasNext()) {
            ScanEntry entry = new ScanEntry();
            entry.ssid = (String) keys.next();
            entry.providerId = LoginManager.getInstance().getProviderId(entry.ssid);
            networks.add(entry);
        }
        return networks;
    }
}
