/*
 * Plain holder; WlanApi treats a providerId of zero as not encrypted.
 */
package com.lorleza.wlan.sdk.api;

/**
 * One network of the SDK's network list.
 */
public class ScanEntry {
    public String ssid;
    public String bssid;
    public int providerId;
    public int level;
    public MerchantInfo merchantInfo;
}
