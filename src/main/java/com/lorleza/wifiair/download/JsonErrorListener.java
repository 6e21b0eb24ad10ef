/*
 * Turns any Volley failure, including one left after retries run out, into a plain
 * callback.onError; the VolleyError is dropped, and with a null callback the failure goes
 * unreported.
 */
package com.lorleza.wifiair.download;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorleza.wifiair.cmd.ResultCallback;

final class JsonErrorListener implements Response.ErrorListener {

    final EncryptedJsonRequest request;
    final ResultCallback callback;

    JsonErrorListener(EncryptedJsonRequest request, ResultCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (callback != null) {
            callback.onError();
        }
    }
}
