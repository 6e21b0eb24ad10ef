/*
 * The two connection states of the device: online and offline.
 */
package com.lorleza.wifiair.connect;

public enum ConnectionState {
    ONLINE,
    OFFLINE;
}
