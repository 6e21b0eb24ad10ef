package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.ApiResult;

/**
 * A hotspot portal: logs in with an account, and logs out (loginBySsid through the server,
 * loginWithCurrentSsid at the portal).
 */
public interface LoginHandler {

    public ApiResult loginBySsid(String ssid);

    public ApiResult loginWithAccount(String account, String password, LoginType loginType);

    public ApiResult loginWithCurrentSsid();

    public String getStatusText();
}
