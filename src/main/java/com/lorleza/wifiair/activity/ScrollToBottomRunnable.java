package com.lorleza.wifiair.activity;

final class ScrollToBottomRunnable implements Runnable {

    final WifiAuthInfoActivity activity;

    ScrollToBottomRunnable(WifiAuthInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 130 is View.FOCUS_DOWN, which scrolls to the bottom so the newest log line stays
        // visible.
        activity.scrollView.fullScroll(130);
    }
}
