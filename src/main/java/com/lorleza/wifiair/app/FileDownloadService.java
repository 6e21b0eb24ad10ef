/*
 * Service that starts one background download task per distinct URL sent in a start intent and
 * cancels every task when it is destroyed. downloadingUrls is public so each FileDownloadTask,
 * which is handed this service, can update it, letting a finished URL be downloaded again.
 */
package com.lorleza.wifiair.app;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.lorleza.wifiair.download.FileDownloadTask;

import java.util.ArrayList;
import java.util.List;

public class FileDownloadService extends Service {
    private final List<FileDownloadTask> downloadTasks = new ArrayList<FileDownloadTask>();
    public List<String> downloadingUrls;

    @Override
    public void onCreate() {
        super.onCreate();
        // Holds the URLs being downloaded; FileDownloadTask takes each out when it ends.
        downloadingUrls = new ArrayList<String>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every task started while this service lives is cancelled with it.
        for (FileDownloadTask downloadTask : downloadTasks) {
            downloadTask.cancel(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            String title = bundle.getString("downloadTitle");
            String filePath = bundle.getString("downloadFolderPath");
            String fileName = bundle.getString("downloadFilename");
            String url = bundle.getString("downloadUrl");

            // A URL that is still being downloaded is ignored.
            if (!downloadingUrls.contains(url)) {
                downloadingUrls.add(url);
                FileDownloadTask downloadTask = new FileDownloadTask(title, filePath, fileName, getApplicationContext(), this);
                downloadTasks.add(downloadTask);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // From Honeycomb on, plain execute runs tasks one at a time, so the pool
                    // executor is used to let several downloads run at once.
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                } else {
                    downloadTask.execute(url);
                }
            }
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return Service.START_REDELIVER_INTENT;
    }

}
