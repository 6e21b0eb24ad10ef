/*
 * Mutable public statics, so any code can change the thresholds at run time. Example: with
 * carrierRssiThreshold at -85, a level of -80 counts and -85 does not, because the level has to be
 * strictly above the threshold.
 */
package com.lorleza.wlan.sdk.config;

/**
 * Thresholds of the scan code. A level must be above the threshold to count.
 */
public final class SdkSettings {
    public static int carrierRssiThreshold = -85;
    /** Once a carrier network is available, a weaker one still keeps it. */
    public static int availableCarrierRssiThreshold = -90;
    /** Commerce networks are considered on one scan in this many plus one. */
    public static int commerceScanInterval = 3;
    public static boolean suppressBestSsidEvent = false;
    public static boolean commerceEnabled = true;

    private SdkSettings() {
    }
}
