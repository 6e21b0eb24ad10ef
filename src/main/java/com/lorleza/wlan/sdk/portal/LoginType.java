/*
 * Names the three kinds of login that a caller passes through to a portal handler.
 */
package com.lorleza.wlan.sdk.portal;

public enum LoginType {
    NormalType,
    GuideType,
    TokenType;
}
