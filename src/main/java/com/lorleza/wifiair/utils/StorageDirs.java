package com.lorleza.wifiair.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Application Files Dir Storage <br/>
 *
 */
public final class StorageDirs {

    public static File getStorageDir(String type, String subdir,
                                     Context context) {
        String appPath1 = null;
        File appDir = context.getExternalFilesDir(type);

        if (appDir != null) {
            appPath1 = appDir.getAbsolutePath();
            if (subdir != null) {
                appPath1 += File.separator + subdir;
            }
        }

        String appPath = context.getFilesDir().getAbsolutePath();
        if (subdir != null) {
            appPath += File.separator + subdir;
        }

        File result = null;

        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)
                && appPath1 != null) {
            result = new File(appPath1);
        } else {
            result = new File(appPath);
        }

        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }

}
