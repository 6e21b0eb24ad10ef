/*
 * Holds the activity and the APK download folder that update dialogs need, and shows the dialog
 * that offers a new version for download. AppVersionCallback reads activity and apkDir directly
 * through package access and calls showUpdateDialog whenever no usable APK is on disk. The static
 * updateChecked flag is shared by all instances.
 */
package com.lorleza.wifiair.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.lorleza.wifiair.widget.VersionUpdateDialog;
import com.lorleza.wukong.R;

import java.io.File;

/**
 * APK更新服务管理类
 *
 */
public final class UpdateManager {

    // Set once a version answer arrives; a forced update clears it, so the next resume asks again.
    public static boolean updateChecked = false;
    /**
     * Hosts every update dialog; when it is finishing, no dialog is shown.
     */
    Activity activity;
    File apkDir;

    public UpdateManager(Activity activity) {
        this.activity = activity;
        Context context = activity.getApplicationContext();
        // The folder is named apk under the downloads type, external when storage is mounted and
        // otherwise internal, and is created if absent.
        this.apkDir = StorageDirs.getStorageDir(Environment.DIRECTORY_DOWNLOADS, "apk", context);
    }

    final void showUpdateDialog(String title, String content, String apkUrl,
            int forceFlag, int versionCode) {
        // Nothing is shown on a missing or finishing activity.
        if (activity == null || activity.isFinishing())
            return;
        final Dialog dialog = new VersionUpdateDialog(activity);
        dialog.show();
        // The dialog is shown before its window and views are used, and it cannot be cancelled, so
        // the user must answer through its buttons.
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        Button btnUpdate = (Button) dialog
                .findViewById(R.id.button_update);
        Button btnCancel = (Button) dialog
                .findViewById(R.id.button_cancel);
        TextView viewContent = (TextView) dialog
                .findViewById(R.id.view_content);
        TextView viewTitle = (TextView) dialog
                .findViewById(R.id.view_title);
    
        viewContent.setText(content);
        // The title is the new-version text followed by the server's version string, for example
        // the prefix followed by 2.1.
        viewTitle.setText(activity.getString(R.string.version_find_new)
                + title);
        btnUpdate.setText(R.string.version_update_immediately);
        btnCancel.setText(R.string.version_install_next_time);

        String downloadTitle = activity
                .getString(R.string.version_install_new_version);
        btnUpdate.setOnClickListener(new DownloadClickListener(this, versionCode,
                downloadTitle, apkUrl, forceFlag, dialog));
        btnCancel.setOnClickListener(new ForceTipClickListener(this, forceFlag, dialog));
    }

}
