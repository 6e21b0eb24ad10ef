/*
 * Opens the system package installer for an update file downloaded earlier, then finishes the
 * activity or dismisses the dialog depending on finishOnInstall.
 */
package com.lorleza.wifiair.utils;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * 安装按钮监听类.
 *
 */
final class InstallApkClickListener implements View.OnClickListener {
    final UpdateManager owner;
    final int version;
    final int finishOnInstall;
    final Dialog dialog;

    InstallApkClickListener(UpdateManager owner, int version, int finishOnInstall, Dialog dialog) {
        this.owner = owner;
        this.version = version;
        this.finishOnInstall = finishOnInstall;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Builds the same path that DownloadClickListener writes to, e.g. version 7 gives
        // apkDir/7.apk; nothing checks that the file exists before the installer is launched.
        File file = new File(owner.apkDir, "" + version + ".apk");
        Intent intent= new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uri.fromFile gives a file URI, and the package-archive MIME type routes the intent to an
        // app that installs Android packages.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        owner.activity.startActivity(intent);
        if (1 == finishOnInstall) {
            owner.activity.finish();
        } else {
            dialog.dismiss();
        }
    }
}
