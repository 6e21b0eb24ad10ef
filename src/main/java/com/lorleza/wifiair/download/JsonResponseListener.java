/*
 * Receives the JSON object Volley parsed, turns it back into text and runs it through the sending
 * request's decrypt before handing the string to ResultCallback.onResponse; both raw and decrypted
 * text are logged.
 */
package com.lorleza.wifiair.download;

import com.android.volley.Response;
import com.lorleza.wifiair.cmd.ResultCallback;
import com.lorleza.wifiair.utils.LogUtils;

import org.json.JSONObject;

final class JsonResponseListener implements Response.Listener<JSONObject> {

    final EncryptedJsonRequest request;
    final ResultCallback callback;

    JsonResponseListener(EncryptedJsonRequest request, ResultCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        if (response != null) {
            LogUtils.logDebug(getClass(), "responseJson <<< " + response.toString());

            String responseJson = request.decrypt(response.toString());

            LogUtils.logWarn(getClass(), "responseJsonDecrypted <<< " + responseJson);

            if (callback != null) {
                callback.onResponse(responseJson);
            }

        } else {
            // A null body is reported as an error, the same outcome as a network failure.
            if (callback != null) {
                callback.onError();
            }
        }
    }
}
