/*
 * Declares one callback for each connection and login step. The default methods route the three
 * generic Listener events onto three of those steps, so an implementor only writes the step
 * callbacks.
 */
package com.lorleza.wlan.sdk.listener;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.Listener;

/**
 * Hears the steps of connecting and authorizing. The SDK's login progress reaches it as the
 * authorizing, authorized and authorize-failed steps.
 */
public interface AuthStatusListener extends Listener {

    public void onAuthorizeFailed(ApiResult result);

    public void onAccountReceived(String account);

    public void onAccountUpdated(String account);

    public void onScanning();

    public void onConnecting();

    public void onObtainingIp();

    public void onConnected();

    public void onPortalAuthorizing();

    public void onAuthorized();

    public void onSuspended();

    public void onBlocked();

    public void onFailed();

    public void onDisconnected();

    public void onIdle();

    public void onAuthorizing();

    public void onAuthenticating();

    public void onDisconnecting();

    public void onVerifying();

    public void onPortalChecking();

    public void onReconnecting();

    /**
     * The mapping is state change to onAuthorizing, logged in to onAuthorized and every login
     * result to onAuthorizeFailed; overriding these defaults changes which step callbacks are
     * reached.
     */
    @Override
    public default void onStateChanged() {
        onAuthorizing();
    }

    @Override
    public default void onLoggedIn() {
        onAuthorized();
    }

    @Override
    public default void onLoginResult(ApiResult result) {
        onAuthorizeFailed(result);
    }
}
