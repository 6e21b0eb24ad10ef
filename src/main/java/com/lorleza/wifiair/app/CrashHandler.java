/*
 * Records an uncaught exception to a private file and then ends the app. uncaughtException starts
 * a toast thread, appends device and package details to the shared log buffer, and calls
 * saveCrashLog, which appends the stack traces and writes the whole buffer out. After a
 * five-second pause it quits through CommonUtils. The package-private context and log fields must
 * be set before the handler is installed, as AppContext does.
 */
package com.lorleza.wifiair.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * protections for any uncaught exception in the application.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private volatile static CrashHandler instance;
    /**
     * Shared text buffer; each crash appends to it, and the whole buffer is written out each time.
     */
    StringBuffer log;
    Context context;

    private String versionName;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * Adds one line of the form key, " : ", value, newline, so ("model", "A1") gives "model : A1".
     */
    private static void appendLine(StringBuffer sb, String key, String value) {
        sb.append(key);
        sb.append(" : ");
        sb.append(value);
        sb.append("\n");
    }

    private void saveCrashLog(Throwable ex) {
        FileOutputStream fos = null;
        Writer output = null;
        PrintWriter printWriter = null;

        try {
            output = new StringWriter();
            printWriter = new PrintWriter(output);
            ex.printStackTrace(printWriter);

            Throwable cause = ex.getCause();

            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            String result = output.toString();
            log.append("**********************************");
            log.append("\n");
            log.append(result);
            log.append("\n");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
            String dateStr = sdf.format(new Date());
            // Names follow the yyyyMMdd_HHmmss pattern plus .err, so crashes in different seconds
            // get separate files, while MODE_PRIVATE rewrites a file opened again in the same
            // second.
            String fileName = dateStr + ".err";

            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(log.toString().getBytes());
        } catch (Exception e) {
            // Any failure while printing or writing is only logged as an error naming this class;
            // the finally block still closes the streams.
            LogUtils.logError(getClass());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (printWriter != null) {
                printWriter.close();
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.logError(getClass());
        // The toast runs on its own thread, which prepares a looper for it, because this handler
        // can be called on any thread.
        new Thread(new ToastRunnable(this)).start();

        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo =
                    packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the version lines are left out, but device details and time are
            // still logged.
            packageInfo = null;
            LogUtils.logError(getClass());
        }
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        appendLine(log, "manufacturer", manufacturer);
        appendLine(log, "model", model);
        appendLine(log, "osVersion", osVersion);

        if (packageInfo != null) {
            versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;

            appendLine(log, "versionName", versionName);
            appendLine(log, "versionCode", String.valueOf(versionCode));
        }
        appendLine(log, "time", CommonUtils.getCurrentTime());

        saveCrashLog(ex);

        try {
            // Waits five seconds before quitting, giving the toast thread time to display.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            LogUtils.logError(getClass());
        }

        CommonUtils.quitApp();
    }
}
