package com.lorleza.wifiair.download;

import com.android.volley.f;
import com.android.volley.toolbox.aa;
import com.android.volley.toolbox.v;
import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.cmd.ResultCallback;
import com.lorleza.wifiair.utils.LogUtils;

public abstract class EncryptedJsonRequest {

    protected abstract String encrypt(String plainJson);
    protected abstract String decrypt(String encryptedJson);

    public final void sendRequest(String url, String requestJson, ResultCallback callback) {
        LogUtils.logWarn(getClass(), "requestJson >>> " + requestJson);

        String requestJsonEncrypted = encrypt(requestJson);
        LogUtils.logDebug(getClass(), "requestJsonEncrypted >>> " +
                requestJsonEncrypted);

        v jsonRequest = new v(url,
                requestJsonEncrypted, new JsonResponseListener(this, callback), new JsonErrorListener(this,
                callback)
        );

        int socketTimeout = 5000; // 5 seconds
        int maxNumRetries = 3;
        float backOffMultiplier = 1f;
        f policy = new f(socketTimeout, maxNumRetries, backOffMultiplier);
        jsonRequest.a(policy);

        AppContext appContext = AppContext.getInstance();
        if (appContext.requestQueue == null) {
            appContext.requestQueue = aa.a(AppContext.getInstance());
        }

        appContext.requestQueue.a(jsonRequest);
    }
}
