/*
 * Plain holder filled by WlanApi.getNetworks; open and encrypted are derived there, not set on
 * their own.
 */
package com.lorleza.wlan.sdk.api;

/**
 * A network as the app sees it. level is its security (0 open, 1 WEP, 2 PSK, 3 EAP).
 */
public class WlanNetwork {
    public String ssid;
    public boolean open;
    public boolean encrypted;
    public int level;
}
