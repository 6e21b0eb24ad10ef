/*
 * LoginManager maps a guide entry's portalType text onto these with valueOf, falling back to
 * NoPortal.
 */
package com.lorleza.wlan.sdk.portal;

/**
 * How a network logs in: with an account from the server, with a token, or not at all.
 */
public enum PortalType {
    AccountPortal,
    TokenPortal,
    NoPortal;
}
