package com.lorleza.wifiair.download;

import com.android.volley.ac;
import com.android.volley.w;
import com.lorleza.wifiair.cmd.ResultCallback;

final class JsonErrorListener implements w {

    final EncryptedJsonRequest request;
    final ResultCallback callback;

    JsonErrorListener(EncryptedJsonRequest request, ResultCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void a(ac error) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
