/*
 * The set of callbacks that SdkEventDispatcher and WifiEventDispatcher call; none of the twenty
 * methods has a default, so an implementer has to supply them all. Authorizing, authorized and
 * authorize-fail come from the SDK's login Listener, and the scan, connection and supplicant
 * callbacks come from WifiEventDispatcher.
 */
package com.lorleza.wlan.sdk.event;

import com.lorleza.wlan.sdk.api.ApiResult;

/**
 * Hears the SDK's Wi-Fi events: the connection, the supplicant, the networks found and the
 * authorization.
 */
public interface SdkEventListener {

    public void onWifiConnecting();

    public void onWifiIpObtaining();

    public void onWifiConnected();

    public void onWifiPortalAuthorizing();

    public void onWifiAuthorized();

    public void onWifiSuspended();

    public void onWifiBlocked();

    public void onWifiFailed();

    public void onWifiDisconnected();

    public void onFinalSsidCheck();

    public void onAvailableWifiNotFound();

    public void onAvailableWifiFound(String ssid);

    public void onStableWifiFound(String ssid);

    public void onSupplicantScanning();

    public void onSupplicantAssociated();

    public void onSupplicantVerifyingPassword();

    public void onSupplicantCompleted();

    public void onSupplicantDisconnected();

    public void onWifiAuthorizing();

    public void onWifiAuthorizeFail(ApiResult result);
}
