/*
 * SdkEventDispatcher implements this and turns the three calls into authorizing, authorized and
 * authorize-fail events.
 */
package com.lorleza.wlan.sdk.api;

/**
 * Hears the SDK's login progress: the authorization step, a login, and a login that failed.
 */
public interface Listener {

    public void onStateChanged();

    public void onLoggedIn();

    public void onLoginResult(ApiResult result);
}
