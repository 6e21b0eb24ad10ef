/*
 * Tags a connection attempt as private, carrier or unknown.
 */
package com.lorleza.wifiair.connect;

/**
 * The kind of network an online attempt was for.
 */
public enum WifiScanResult {
    PRIVATE_WIFI,
    CARRIER_WIFI,
    UNKNOWN;
}
