/*
 * Sorts commerce entries, each mapping a key to a JSON object, by their integer score in
 * descending order, for ScanResultsTask.
 */
package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.config.SdkConstants;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ScoreComparator implements Comparator {
    final ScanResultsTask task;

    ScoreComparator(ScanResultsTask task) {
        this.task = task;
    }

    private static int compareEntries(Map.Entry<String, JSONObject> first, Map.Entry<String, JSONObject> second) {
        int difference = 0;

        try {
            // Scores 80 and 50 give 50 - 80 = -30, so 80 sorts first; a missing or non-integer
            // score makes the pair compare equal.
            difference = (second.getValue()).getInt(SdkConstants.KEY_SCORE)
                    - (first.getValue()).getInt(SdkConstants.KEY_SCORE);
        } catch (JSONException e) {
        }

        return difference;
    }

    @Override
    public final int compare(Object one, Object another) {
        return compareEntries((Map.Entry<String, JSONObject>) one, (Map.Entry<String, JSONObject>) another);
    }
}
