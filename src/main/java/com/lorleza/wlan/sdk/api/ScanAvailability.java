/*
 * The first five constants describe availability after a scan, and the last three are stages of
 * connection progress.
 */
package com.lorleza.wlan.sdk.api;

/**
 * Which networks are available to connect to, and the connect stages reported on the way.
 */
public enum ScanAvailability {
    Initialize,
    AvailableAll,
    AvailableCarrier,
    AvailableCommerce,
    NotAvailable,
    StartConnecting,
    Attaching,
    Authenticating;
}
