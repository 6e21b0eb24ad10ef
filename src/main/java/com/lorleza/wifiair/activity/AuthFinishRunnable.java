/*
 * Closes the authentication-info activity whenever it runs. That activity posts it with a delay
 * after each scan result.
 */
package com.lorleza.wifiair.activity;

final class AuthFinishRunnable implements Runnable {

    final WifiAuthInfoActivity activity;

    AuthFinishRunnable(WifiAuthInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
