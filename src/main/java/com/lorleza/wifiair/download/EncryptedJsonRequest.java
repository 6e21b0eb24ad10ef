/*
 * Sends a JSON POST through a shared Volley queue and leaves the transform of body and response to
 * subclasses. sendRequest encrypts the body, queues the request and returns at once. Later,
 * JsonResponseListener runs decrypt on the reply, or JsonErrorListener reports a failure, and
 * either one reports to the same ResultCallback.
 */
package com.lorleza.wifiair.download;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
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

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,
                requestJsonEncrypted, new JsonResponseListener(this, callback), new JsonErrorListener(this,
                callback)
        );

        int socketTimeout = 5000; // 5 seconds
        int maxNumRetries = 3;
        float backOffMultiplier = 1f;
        // Up to three retries follow the first attempt, each with a timeout grown from 5000 ms by
        // Volley's backoff rule; the error listener fires only after all of them fail.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, maxNumRetries, backOffMultiplier);
        jsonRequest.setRetryPolicy(policy);

        AppContext appContext = AppContext.getInstance();
        // The queue is created on first use on the AppContext singleton and reused by every later
        // request.
        if (appContext.requestQueue == null) {
            appContext.requestQueue = Volley.newRequestQueue(AppContext.getInstance());
        }

        appContext.requestQueue.add(jsonRequest);
    }
}
