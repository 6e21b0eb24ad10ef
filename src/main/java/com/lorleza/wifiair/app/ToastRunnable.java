package com.lorleza.wifiair.app;

import android.os.Looper;
import android.widget.Toast;

import com.lorleza.wukong.R;

/**
 * A runnable that shows the crash toast on its own looper thread.
 */
final class ToastRunnable implements Runnable {
    final CrashHandler crashHandler;

    ToastRunnable(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public final void run() {
        // A Toast needs a looper on its thread; loop() does not return here, so this thread lasts
        // until the app quits.
        Looper.prepare();
        Toast.makeText(crashHandler.context, R.string.sys_exception, Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
