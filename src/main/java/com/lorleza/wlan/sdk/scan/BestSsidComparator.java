/*
 * Used as the sort order for carrier scan entries in ScanResultsTask, where each entry maps an
 * SSID to its ScanResult. Priorities come from the task's receiver's manager, and a larger
 * priority value sorts earlier.
 */
package com.lorleza.wlan.sdk.scan;

import android.net.wifi.ScanResult;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders entries by SSID priority, then by signal level, strongest first.
 */
final class BestSsidComparator implements Comparator {
    final ScanResultsTask task;

    BestSsidComparator(ScanResultsTask task) {
        this.task = task;
    }

    @Override
    public final int compare(Object one, Object another) {
        Map.Entry<String, ScanResult> first = (Map.Entry<String, ScanResult>) one;
        Map.Entry<String, ScanResult> second = (Map.Entry<String, ScanResult>) another;
        int firstPriority = task.receiver.manager.getSsidPriority(first.getKey());
        int secondPriority = task.receiver.manager.getSsidPriority(second.getKey());
        if (firstPriority != secondPriority) {
            // Priorities 3 and 1 give 1 - 3 = -2, so the priority-3 entry comes first.
            return secondPriority - firstPriority;
        }

        return second.getValue().level - first.getValue().level;
    }
}
