/*
 * Finishes the loading activity it was constructed with each time it is run.
 */
package com.lorleza.wifiair.activity;

final class LoadingFinishRunnable implements Runnable {

    final LoadingActivity activity;

    LoadingFinishRunnable(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
