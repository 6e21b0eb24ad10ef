/*
 * Handles the server's answer to an app version check. It parses the JSON into
 * CmdAppVersion.Results, records in UpdateManager.updateChecked that a check happened, and decides
 * which dialog the UpdateManager's activity shows. When the latest APK is already in the manager's
 * download folder and opens as a valid zip, it offers to install it, with InstallApkClickListener
 * and ForceInstallClickListener on the buttons. In every other update case it falls back to
 * updateManager.showUpdateDialog, which offers a download. Other result codes end silently or show
 * the server's description as a toast.
 */
package com.lorleza.wifiair.utils;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.cmd.CmdAppVersion;
import com.lorleza.wifiair.cmd.JsonCodec;
import com.lorleza.wifiair.cmd.ResultCallback;
import com.lorleza.wifiair.widget.VersionUpdateDialog;
import com.lorleza.wukong.R;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/** 版本更新回调 */
public final class AppVersionCallback implements ResultCallback {

    /**
     * Supplies the activity that hosts the dialogs and the apkDir folder searched for an APK that
     * is already downloaded.
     */
    final UpdateManager updateManager;

    public AppVersionCallback(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    @Override
    public final void onError() {
        // Failures go only to the logger, whose methods are empty, so the user sees nothing and
        // updateChecked is left unchanged.
        LogUtils.logError(getClass());
    }

    @Override
    public final void onResponse(String resultJson) {
        // When parsing yields null, the method does nothing and updateChecked keeps its previous
        // value.
        CmdAppVersion.Results results = JsonCodec.fromJson(resultJson,
                CmdAppVersion.Results.class);

        if (results != null) {
            // Any parsed answer counts as a finished check, whatever its result code.
            UpdateManager.updateChecked = true;
            if (results.getResultCode() == 100) {
                CmdAppVersion.Output output = results.getOutput();
                if (output != null) {
                    // A forced update undoes the flag set just above, leaving the check marked as
                    // not done.
                    if (output.getForceFlag() == 1)
                        UpdateManager.updateChecked = false;

                    String appVersion = output.getAppVersion();
                    String intro = output.getIntro();
                    String flUrl = output.getUrl();
                    int forceFlag = output.getForceFlag();

                    int latestVersionCode = output.getVersionCode();

                    // 文件夹不存在情况
                    if (updateManager.apkDir == null
                            || !updateManager.apkDir.exists()) {
                        updateManager.showUpdateDialog(appVersion, intro, flUrl,
                                forceFlag, latestVersionCode);
                        return;
                    }

                    // 文件夹存在，检查最新的版本APK是否已经下载
                    File[] files = updateManager.apkDir.listFiles();
                    // Only the first file ending in .apk is considered, and its name up to the
                    // last dot is taken as the stored version code; for example, 57.apk gives 57.
                    String localVC = null;

                    // 获取本地APK版本
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        String name = f.getName();
                        if (name.endsWith(".apk")) {
                            localVC = name.substring(0,
                                    name.lastIndexOf("."));
                            break;
                        }
                    }

                    if (localVC != null) {
                        // The comparison is on text, so version code 57 matches only a file named
                        // exactly 57.apk.
                        if (String.valueOf(latestVersionCode).equals(localVC)) {
                            // 最新APK已经下载
                            File apkFile = new File(updateManager.apkDir,
                                    latestVersionCode + ".apk");

                            // 内容检测（压缩已被破坏）
                            try {
                                // Opening the file as a zip proves it is readable as an archive. A
                                // ZipException or IOException skips the install dialog and drops
                                // to the download dialog below.
                                new ZipFile(apkFile).close();

                                // A missing or finishing activity cannot host a dialog, so the
                                // method ends without offering anything.
                                if (updateManager.activity == null
                                        || updateManager.activity
                                                .isFinishing())
                                    return;
                                Dialog dialog = new VersionUpdateDialog(
                                        updateManager.activity);
                                dialog.show();
                                // The dialog is shown before its window and views are touched, and
                                // it cannot be cancelled, so the user must answer through its
                                // buttons.
                                dialog.setCancelable(false);
                                dialog.getWindow().setGravity(
                                        Gravity.CENTER_VERTICAL);
                                Button btnUpdate = (Button) dialog
                                        .findViewById(R.id.button_update);
                                Button btnCancel = (Button) dialog
                                        .findViewById(R.id.button_cancel);
                                btnUpdate.setText(updateManager.activity
                                        .getString(R.string.version_install_immediately));
                                btnCancel.setText(updateManager.activity
                                        .getString(R.string.version_install_next_time));
                                TextView viewContent = (TextView) dialog
                                        .findViewById(R.id.view_content);
                                TextView viewTitle = (TextView) dialog
                                        .findViewById(R.id.view_title);

                                String newVersionYetText = appVersion
                                        + updateManager.activity
                                                .getString(R.string.version_download_yet);
                                String installTitle = updateManager.activity
                                        .getResources()
                                        .getString(
                                                R.string.version_install_new_version);
                                viewContent.setText(newVersionYetText);
                                viewTitle.setText(installTitle);

                                // Both listeners receive forceFlag and the dialog, so what install
                                // or cancel does for a forced update is decided in those classes.
                                btnUpdate.setOnClickListener(new InstallApkClickListener(
                                        updateManager, latestVersionCode,
                                        forceFlag, dialog));
                                btnCancel
                                        .setOnClickListener(new ForceInstallClickListener(
                                                updateManager, forceFlag,
                                                dialog));
                                return;
                            } catch (ZipException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // This is reached only after the archive check failed: the saved file
                            // is treated as unusable and a fresh download is offered.
                            updateManager.showUpdateDialog(appVersion,
                                    intro, flUrl, forceFlag,
                                    latestVersionCode);
                        } else {
                            // A stored APK of another version is ignored and the download is
                            // offered.
                            updateManager.showUpdateDialog(appVersion,
                                    intro, flUrl, forceFlag,
                                    latestVersionCode);
                        }
                    } else {
                        // 文件夹存在，本地无APK
                        updateManager.showUpdateDialog(appVersion, intro,
                                flUrl, forceFlag, latestVersionCode);
                    }
                }
            } else if (results.getResultCode() == 2) {
                // version is latest;
            } else {
                // Any result code other than 100 and 2 shows the server's desc text as a long
                // toast on the application context.
                CommonUtils.showToast(results.getDesc(), AppContext.getInstance());
            }
        }

    }
}
