/*
 * Kinds of cached report; RetryTask picks one from each file's name prefix.
 */
package com.lorleza.wlan.sdk.session;

public enum ResultType {
    LoginResult,
    LogoutResult,
    GenericResult,
    ApErrorResult;
}
