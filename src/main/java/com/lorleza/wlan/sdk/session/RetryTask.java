/*
 * Runs one upload attempt for cached report files and reschedules itself on failure. When the
 * device is connected and internet access checks out, it walks the app's private file list,
 * deletes report files older than eight hours, and uploads the rest through ApiClient, deleting
 * each one the server accepts. Otherwise it decrements the shared ReportCache.retryCount and,
 * while that count stays positive, reposts itself on the main handler with a growing delay.
 */
package com.lorleza.wlan.sdk.session;

import android.os.Handler;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.crypto.CryptoUtil;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.scan.SDKManager;
import com.lorleza.wlan.sdk.server.ApiClient;

final class RetryTask implements Runnable {
    final ReportCache owner;

    RetryTask(ReportCache owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            if (DeviceState.getInstance().isConnected() &&
                    ApiClient.getInstance().checkInternetAccess()) {
                // Files are selected by name prefix, so files of other kinds in the app directory
                // are skipped.
                for (String file : ReportCache.appContext.fileList()) {
                    try {
                        if (file.startsWith(CryptoUtil.decode(ConfigKeys.loginPrefix))
                                || file.startsWith(CryptoUtil.decode(ConfigKeys.logoutPrefix))
                                || file.startsWith(CryptoUtil.decode(ConfigKeys.genericPrefix))
                                || file.startsWith(CryptoUtil.decode(ConfigKeys.apErrorPrefix))) {
                            // 8 * 3600 * 1000 = 28,800,000 ms, which is eight hours.
                            if (owner.store.isExpired(file, 8 * 3600 * 1000)) {
                                owner.store.delete(file);
                            } else {
                                byte[] raw = owner.store.read(file);

                                // Prefixes are tested in the order login, logout, generic, AP
                                // error, and the first match picks the type.
                                ResultType recordType = null;
                                if (file.startsWith(CryptoUtil.decode(ConfigKeys.loginPrefix)))
                                    recordType = ResultType.LoginResult;
                                else if (file.startsWith(CryptoUtil.decode(ConfigKeys.logoutPrefix)))
                                    recordType = ResultType.LogoutResult;
                                else if (file.startsWith(CryptoUtil.decode(ConfigKeys.genericPrefix)))
                                    recordType = ResultType.GenericResult;
                                else if (file.startsWith(CryptoUtil.decode(ConfigKeys.apErrorPrefix)))
                                    recordType = ResultType.ApErrorResult;
                                // Only ApiResult.Success deletes the file. Any other result keeps
                                // it on disk.
                                if (ApiClient.getInstance().reportResult(new String(raw), recordType) == ApiResult.Success)
                                    owner.store.delete(file);
                            }
                        }
                    } catch (Exception e) {
                        // Caught per file so that one unreadable or failing file does not stop the
                        // rest of the pass.
                        e.printStackTrace();
                    }
                }
                // A completed pass ends the cycle without reposting, even if some uploads were not
                // accepted. Those files wait for the next scheduleRetry.
                return;
            }
        } catch (Exception e) {
        }

        // Reached when the device is offline, when the internet check fails, or when either check
        // throws.
        ReportCache.retryCount--;

        if (ReportCache.retryCount > 0) {
            // 根据剩余重试次数计算下次重试的延迟
            Handler mainHandler = SDKManager.getInstance().getMainHandler();
            // The delay is retryInterval times (1 + max(0, 8 - retryCount)). With 9 or 8 attempts
            // left it is one interval, with 7 it is two, and with 1 it is eight. After
            // scheduleRetry(3), the task runs at most three times.
            mainHandler.postDelayed(
                    this,
                    SdkConfig.retryInterval +
                            ((10 - ReportCache.retryCount > 2 ? 10 - ReportCache.retryCount - 2 : 0)) *
                                    SdkConfig.retryInterval
            );
        }
    }
}
