/*
 * Picks a folder for app files and creates it if needed. It uses the app-specific external folder
 * of the given type when external storage is mounted and that folder is available, and otherwise
 * the internal files folder, appending subdir in both cases.
 */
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
        String externalPath = null;
        // getExternalFilesDir can return null, which leaves externalPath null and forces the
        // internal path.
        File appDir = context.getExternalFilesDir(type);

        if (appDir != null) {
            externalPath = appDir.getAbsolutePath();
            if (subdir != null) {
                externalPath += File.separator + subdir;
            }
        }

        // The internal path is always built so it can serve as the fallback; for example, subdir
        // apk gives a folder named apk under the files directory.
        String appPath = context.getFilesDir().getAbsolutePath();
        if (subdir != null) {
            appPath += File.separator + subdir;
        }

        File result = null;

        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)
                && externalPath != null) {
            result = new File(externalPath);
        } else {
            result = new File(appPath);
        }

        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }

}
