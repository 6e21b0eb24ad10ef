/*
 * Result callback for the user-feedback command. On either outcome it first ends the feedback
 * activity's sending state and stops the service. Errors are also logged, while a response string
 * is parsed into feedback results and shown on the feedback screen before the service stops.
 */
package com.lorleza.wifiair.activity;

import com.lorleza.wifiair.cmd.CmdUserFeedback;
import com.lorleza.wifiair.cmd.JsonCodec;
import com.lorleza.wifiair.cmd.ResultCallback;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.utils.LogUtils;

final class FeedbackCommandListener implements ResultCallback {

    final FeedbackActivity activity;

    FeedbackCommandListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError() {
        FeedbackActivity.endSending(activity);
        CommonUtils.stopService();
        LogUtils.logError(this.getClass());
    }

    @Override
    public final void onResponse(String response) {
        FeedbackActivity.endSending(activity);
        CmdUserFeedback.Results results = JsonCodec.fromJson(response, CmdUserFeedback.Results.class);
        FeedbackActivity.showResults(activity, results);
        CommonUtils.stopService();
    }
}
