/*
 * Persists login and logout outcomes as encrypted JSON files in the SDK's FileStore and arms a
 * delayed upload retry on the main thread. Each save first drops its stale file, builds a JSON
 * record tagged with a ResultType, encrypts it with JsonEncryptor, writes it under a fixed file
 * name and bumps a stored counter. scheduleRetry posts a RetryTask that later uploads these files,
 * and the two share the static appContext and retryCount fields. SDKManager must already hold a
 * context and a main handler before the first getInstance call, because the constructor and
 * scheduleRetry read them.
 */
package com.lorleza.wlan.sdk.session;

import android.content.Context;
import android.os.Handler;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.crypto.CryptoUtil;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.portal.LoginType;
import com.lorleza.wlan.sdk.scan.SDKManager;
import com.lorleza.wlan.sdk.server.codec.JsonEncryptor;

import org.json.JSONObject;

public class ReportCache {
    private static ReportCache instance = null;

    /** SDK 本地缓存存储对象 */
    public FileStore store = null;

    /**
     * Captures the FileStore and the SDKManager context once. appContext is static, is set only
     * here, and is read by RetryTask to list the app's private files.
     */
    private ReportCache() {
        store = FileStore.getInstance();
        appContext = SDKManager.getInstance().getContext();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized ReportCache getInstance() {
        if (instance == null) {
            instance = new ReportCache();
        }

        return instance;
    }

    /**
     * Shared with RetryTask through static access, so every ReportCache and RetryTask sees the
     * same context and attempt counter.
     */
    static Context appContext = null;
    /**
     * Attempts left. RetryTask decrements it after each failed attempt and stops reposting once it
     * is zero or below.
     */
    static int retryCount = 0;

    /**
     * A single reusable Runnable. RetryTask reposts itself, so every scheduled attempt runs this
     * same object.
     */
    private Runnable retryTask = new RetryTask(this);

    /**
     * Sets the attempt budget and queues the first attempt after SdkConfig.retryInterval. Because
     * the counter is static, a call made while attempts are pending also resets the budget for
     * those attempts.
     */
    public final void scheduleRetry(final int retry_count) {
        retryCount = retry_count;
        Handler mainHandler = SDKManager.getInstance().getMainHandler();
        mainHandler.postDelayed(retryTask, SdkConfig.retryInterval);
    }

    /**
     * Stores one logout record. Any exception, including a failed encryption or write, is printed
     * and swallowed, so the caller gets no failure signal.
     */
    public final void saveLogout(long beginTime, ApiResult logoutResult, long sessionTime,
                           long upload, long download) {
        try {
            // 清理 8 小时前的登出文件
            if (store.isExpired(CryptoUtil.decode(ConfigKeys.logoutPrefix), 8 * 3600 * 1000))
                store.delete(CryptoUtil.decode(ConfigKeys.logoutPrefix));

            // The counter starts at 1 when absent and is incremented only after write returns, so
            // an exception at any earlier step leaves it unchanged.
            int logoutNo = store.getInt("logoutNo", 1);

            // Record fields: the LogoutResult tag, session begin time, session length, logout
            // result, then the upload and download amounts.
            JSONObject logoutResObj = new JSONObject();
            logoutResObj.put(CryptoUtil.decode(new byte[]{}),
                    ResultType.LogoutResult);
            logoutResObj.put(CryptoUtil.decode(new byte[]{}),
                    beginTime);
            logoutResObj.put(CryptoUtil.decode(new byte[]{}), sessionTime);
            logoutResObj.put(CryptoUtil.decode(new byte[]{}),
                    logoutResult);
            logoutResObj.put(CryptoUtil.decode(new byte[]{}), upload);
            logoutResObj.put(CryptoUtil.decode(new byte[]{}),
                    download);
            // The encrypted form is a String. Its default-charset bytes are what RetryTask later
            // reads back and passes on as text.
            String logoutResRaw = JsonEncryptor.getInstance().encrypt(logoutResObj,
                    CryptoUtil.decode(new byte[]{}));

            store.write(CryptoUtil.decode(ConfigKeys.logoutPrefix), logoutResRaw.getBytes(), true);

            store.putInt("logoutNo", logoutNo + 1);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one login record in the same steps as saveLogout, with the same print-and-swallow
     * error handling.
     */
    public final void saveLogin(long beginTime, ApiResult loginResult, String ssid,
                          String accessIp, String externalIp, LoginType loginType,
                          String accessMac, int rssi, boolean isShdmPortal) {
        try {
            // 清理1小时前的登录文件
            if (store.isExpired(CryptoUtil.decode(ConfigKeys.loginPrefix), 2 * 3600 * 500))
                store.delete(CryptoUtil.decode(ConfigKeys.loginPrefix));

            int loginNo = store.getInt("loginNo", 1);

            // The account and access IP are bundled into a nested object and stored below as its
            // toString text, so a reader must parse that field as JSON a second time.
            JSONObject accountObj = new JSONObject();
            accountObj.put("",
                    SDKManager.getInstance().getCurrentAccount());
            accountObj.put("",
                    accessIp);

            // Record fields: the LoginResult tag, account text, login result, begin time, SSID,
            // external IP, RSSI, access MAC, login type, two zero longs and the portal flag.
            JSONObject loginResObj = new JSONObject();
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    ResultType.LoginResult);
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    accountObj.toString());
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    loginResult);
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    beginTime);
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    ssid);
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    externalIp);
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    rssi);
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    accessMac);
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    loginType);
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    0L);
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    0L);
            loginResObj.put(CryptoUtil.decode(new byte[]{}),
                    isShdmPortal);

            String loginResRaw = JsonEncryptor.getInstance().encrypt(loginResObj,
                    CryptoUtil.decode(new byte[]{}));

            store.write(CryptoUtil.decode(ConfigKeys.loginPrefix), loginResRaw.getBytes(), true);

            store.putInt("loginNo", loginNo + 1);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
