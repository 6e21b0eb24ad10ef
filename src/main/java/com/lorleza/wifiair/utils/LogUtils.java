package com.lorleza.wifiair.utils;

/** Builds the log message only; nothing is written out. */
public final class LogUtils {

    public static void logDebug(Class<?> cls, String message) {
        new StringBuilder().append(cls.getSimpleName()).append(" ---> ").append(message);
    }

    public static void logError(Class<?> cls) {
        new StringBuilder().append(cls.getSimpleName()).append(" ---> ERROR");
    }

    public static void logInfo(Class<?> cls, String message) {
        new StringBuilder().append(cls.getSimpleName()).append(" ---> ").append(message);
    }

    public static void logWarn(Class<?> cls, String message) {
        new StringBuilder().append(cls.getSimpleName()).append(" ---> ").append(message);
    }

}
