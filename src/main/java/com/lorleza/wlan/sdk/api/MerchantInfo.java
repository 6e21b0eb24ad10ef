/*
 * Plain field holder reached through ScanEntry.merchantInfo; sceneType is an int code kept beside
 * the text scene.
 */
package com.lorleza.wlan.sdk.api;

/**
 * The merchant behind a commerce network.
 */
public class MerchantInfo {
    public String location;
    public String scene;
    public int sceneType;
    public String landmark;
    public String address;
    public String category;
}
