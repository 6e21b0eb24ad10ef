/*
 * Starts a background download of an update package when a dialog button is clicked, then closes
 * either the whole activity or just the dialog. The owner supplies the target folder and the
 * activity, and the version number becomes the file name, so the install listener can later find
 * the same file.
 */
package com.lorleza.wifiair.utils;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lorleza.wifiair.app.FileDownloadService;

/**
 * 下载按钮监听类.
 *
 */
final class DownloadClickListener implements View.OnClickListener {
    final UpdateManager owner;
    final int version;
    final String title;
    final String url;
    final int finishOnDownload;
    final Dialog dialog;

    DownloadClickListener(UpdateManager owner, int version, String title, String url, int finishOnDownload, Dialog dialog) {
        this.owner = owner;
        this.version = version;
        this.title = title;
        this.url = url;
        this.finishOnDownload = finishOnDownload;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String downloadFolderPath = owner.apkDir.getAbsolutePath();
        // The file is named after the version, e.g. 42 gives "42.apk", the same name
        // InstallApkClickListener looks up in apkDir.
        String downloadFilename = version + ".apk";
        Intent intent = new Intent(owner.activity.getApplicationContext(), FileDownloadService.class);
        intent.putExtra("downloadTitle", title);
        intent.putExtra("downloadFolderPath", downloadFolderPath);
        intent.putExtra("downloadFilename", downloadFilename);
        intent.putExtra("downloadUrl", url);
        owner.activity.getApplicationContext().startService(intent);
        // Only the value 1 finishes the activity; any other value just dismisses the dialog.
        if (1 == finishOnDownload) {
            owner.activity.finish();
        } else {
            dialog.dismiss();
        }
    }
}
