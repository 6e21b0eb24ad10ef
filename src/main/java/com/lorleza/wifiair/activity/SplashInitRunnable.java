package com.lorleza.wifiair.activity;

final class SplashInitRunnable implements Runnable {

    final SplashActivity activity;

    SplashInitRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The check's result is handed to the UI thread, whatever thread runs this.
        boolean success = SplashActivity.runInitCheck(activity);
        activity.runOnUiThread(new SplashResultRunnable(this, success));
    }
}
