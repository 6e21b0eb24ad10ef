/*
 * Starts a logcat process, stores it on the fragment as logProcess so it can be destroyed from
 * elsewhere, and reads its output line by line on this thread.
 */
package com.lorleza.wifiair.connect;

import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the system log reader and streams its lines into the log panel on the UI thread, unless
 * paused. It ends when the process ends or is destroyed, or quietly when it can't run.
 */
final class LogReaderTask implements Runnable {
    final ConnectionFragment fragment;

    LogReaderTask(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            Process process = Runtime.getRuntime().exec("logcat");
            fragment.logProcess = process;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines read while paused are dropped, not buffered, so resuming shows only new
                // output.
                if (!fragment.logPaused) {
                    final String text = line;
                    // Each line is copied into a final variable and posted, because views may only
                    // be changed on the UI thread. The scroll then follows the newest line.
                    fragment.logView.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.logView.append(text + "\n");
                            fragment.logScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        } catch (IOException e) {
            // A failure to start the process or to read from it is only printed, and the task
            // ends.
            e.printStackTrace();
        }
    }
}
