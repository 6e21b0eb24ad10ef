/*
 * Orders map entries whose values are JSON objects: the higher priority comes first, and among
 * equal priorities the larger time value comes first. compare casts both arguments to
 * Map.Entry<String, JSONObject>, so any other element type throws ClassCastException.
 */
package com.lorleza.wlan.sdk.scan;

import java.util.Comparator;
import java.util.Map;

import com.lorleza.wlan.sdk.config.ConfigKeys;

import org.json.JSONObject;

final class EntryComparator implements Comparator {
    final DeviceState manager;

    EntryComparator(DeviceState deviceState) {
        this.manager = deviceState;
    }

    private static int compareEntries(Map.Entry<String, JSONObject> entry, Map.Entry<String, JSONObject> entry2) {
        int result = 0;
        try {
            int priority1 = (entry.getValue()).getInt(ConfigKeys.PRIORITY_KEY);
            int priority2 = (entry2.getValue()).getInt(ConfigKeys.PRIORITY_KEY);
            // Priorities 3 and 5 give 5 - 3 = 2, which puts the priority-5 entry first. Equal
            // priorities with times 10 and 20 give 20 - 10, so the time-20 entry comes first.
            result = priority1 != priority2 ? priority2 - priority1 : (entry2.getValue()).getInt(ConfigKeys.TIME_KEY) - (entry.getValue()).getInt(ConfigKeys.TIME_KEY);
        } catch (Exception e) {
        }
        // A missing or non-integer key leaves result at 0, so such entries compare as equal.
        return result;
    }

    @Override
    public final int compare(Object one, Object another) {
        return compareEntries((Map.Entry<String, JSONObject>) one, (Map.Entry<String, JSONObject>) another);
    }
}
