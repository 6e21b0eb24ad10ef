/*
 * The contract each portal implementation meets: LoginManager picks one per SSID by its portal
 * type and forwards login, logout and status calls to it, each returning an ApiResult.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.ApiResult;

/**
 * A hotspot portal: logs in with an account, and logs out (logoutBySsid through the server,
 * logoutCurrent at the portal).
 */
public interface LoginHandler {

    public ApiResult logoutBySsid(String ssid);

    public ApiResult loginWithAccount(String account, String password, LoginType loginType);

    public ApiResult logoutCurrent();

    public String getStatusText();
}
