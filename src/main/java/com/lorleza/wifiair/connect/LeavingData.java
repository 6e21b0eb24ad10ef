/*
 * A serialisable pair: the SSID of the network that was left, and its WifiScanResult kind.
 */
package com.lorleza.wifiair.connect;

import java.io.Serializable;

/**
 * The network and its kind that the device left while online, so a reconnect can restore it.
 */
final class LeavingData implements Serializable {
    private static final long serialVersionUID = 1L;

    String ssid;
    WifiScanResult onlineType;
}
