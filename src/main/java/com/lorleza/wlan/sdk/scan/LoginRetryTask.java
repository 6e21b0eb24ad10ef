package com.lorleza.wlan.sdk.scan;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.identity.DeviceIdentity;
import com.lorleza.wlan.sdk.portal.LoginManager;
import com.lorleza.wlan.sdk.portal.LoginType;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.session.ReportCache;
import com.lorleza.wlan.sdk.session.SdkUtils;

/**
 * Tries logoutCurrent up to twice, then the normal login up to twice. Any outcome other than
 * Success tears the session down and records a logout.
 */
final class LoginRetryTask implements Runnable {
    final SDKManager manager;

    LoginRetryTask(SDKManager sdkManager) {
        this.manager = sdkManager;
    }

    @Override
    public final void run() {
        ApiResult status = ApiResult.Failed;
        ApiResult last = ApiResult.Failed;
        // Two logoutCurrent attempts, each followed by a 1 s pause.
        int i = 2;
        while (true) {
            if (i > 0) {
                try {
                    status = LoginManager.logoutCurrent();
                    i--;
                    SdkUtils.sleepQuietly(1000);
                    if (status != ApiResult.Success) {
                        continue;
                    }
                    // While internet access holds, waits in 2 s steps, at most 60 of them (120 s),
                    // before moving to the normal login.
                    for (int i2 = 60; i2 > 0 && ApiClient.getInstance().checkInternetAccess(); i2--) {
                        SdkUtils.sleepQuietly(2000);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Leaves both phases at once. The logout path below then runs unless
                    // status already held Success.
                    break;
                }
            }
            try {
                // Reached with Success only after a logoutCurrent success. Otherwise it falls
                // through with the last failure.
                if (status == ApiResult.Success) {
                    int i3 = 2;
                    while (i3 > 0) {
                        SdkUtils.sleepQuietly(1000);
                        status = this.manager.loginManager.login(LoginType.NormalType);
                        // a repeated "already logged in" after a different answer counts as success
                        if (status == ApiResult.AlreadyLogin && i3 < 2 && last != ApiResult.AlreadyLogin) {
                            status = ApiResult.Success;
                            break;
                        }
                        // AccountError stops the retries immediately.
                        if (status == ApiResult.Success || status == ApiResult.AccountError) {
                            break;
                        }
                        i3--;
                        last = status;
                    }
                    // On success, schedules a report retry with 1 and notifies the server with the
                    // current SSID.
                    if (status == ApiResult.Success) {
                        ReportCache.getInstance().scheduleRetry(1);
                        ApiClient.getInstance().sendNotification(DeviceState.getInstance().getSsid(), 1);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            break;
        }
        // Runs for any result other than Success, including the case where the first phase threw.
        if (status != ApiResult.Success) {
            LoginManager.getInstance();
            LoginManager.logoutBySsid(DeviceState.getInstance().getSsid());
            DeviceIdentity.getInstance().clearRecord(DeviceState.getInstance().getSsid());
            long endTime = System.currentTimeMillis();
            // The logout record spans manager.lastLoginTime to now, with result Break.
            ReportCache.getInstance().saveLogout(this.manager.lastLoginTime, ApiResult.Break, endTime, DeviceIdentity.getInstance().getLoginCount(DeviceState.getInstance().getSsid()), DeviceIdentity.getInstance().getLoginDuration(DeviceState.getInstance().getSsid()));
            ReportCache.getInstance().scheduleRetry(10);
            DeviceState.getInstance().stopMonitoring();
        }
    }
}
