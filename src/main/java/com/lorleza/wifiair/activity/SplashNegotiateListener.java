package com.lorleza.wifiair.activity;

import com.lorleza.wifiair.cmd.CmdNegotiateIndex;
import com.lorleza.wifiair.cmd.JsonCodec;
import com.lorleza.wifiair.cmd.ResultCallback;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.utils.LogUtils;
import com.lorleza.wukong.R;

final class SplashNegotiateListener implements ResultCallback {

    final SplashActivity activity;

    SplashNegotiateListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError() {
        // Shows the init-error toast and closes the splash screen.
        CommonUtils.showToast(activity.getString(R.string.toast_info_init_error), activity.getApplicationContext());
        LogUtils.logError(MainActivity.class);
        activity.finish();
    }

    @Override
    public final void onResponse(String response) {
        // The response body is parsed into negotiate results and handed to the splash activity.
        CmdNegotiateIndex.Results results = JsonCodec.fromJson(response, CmdNegotiateIndex.Results.class);
        SplashActivity.handleNegotiateResults(activity, results);
    }
}
