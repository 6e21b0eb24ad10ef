package com.lorleza.wifiair.activity;

import android.view.View;

final class ScrollToBottomRunnable implements Runnable {

    final WifiAuthInfoActivity activity;

    ScrollToBottomRunnable(WifiAuthInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Scrolls to the bottom so the newest log line stays visible.
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
