/*
 * Click handler that opens the feedback screen, using the main activity it holds as the starting
 * context.
 */
package com.lorleza.wifiair.activity;

import android.view.View;

final class FeedbackClickListener implements View.OnClickListener {

    final MainActivity activity;

    FeedbackClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FeedbackActivity.start(activity);
    }
}
