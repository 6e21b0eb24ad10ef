/*
 * Turns the thread that runs it into a looper thread, stores a Handler bound to that looper in
 * SDKManager.mainHandler, and then processes messages on it.
 */
package com.lorleza.wlan.sdk.scan;

import android.os.Handler;
import android.os.Looper;

final class HandlerInitTask implements Runnable {
    final SDKManager owner;

    HandlerInitTask(SDKManager sdkManager) {
        this.owner = sdkManager;
    }

    @Override
    public final void run() {
        Looper.prepare();
        try {
            SDKManager.mainHandler = new Handler();
            synchronized (SDKManager.initThread) {
                // only passes through the init thread's lock
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Looper.loop blocks, so run does not return until the looper quits.
        Looper.loop();
    }
}
