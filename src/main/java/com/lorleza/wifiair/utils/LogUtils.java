/*
 * Every method takes a class, and most take a message, but all have empty bodies, so log calls
 * throughout the app have no effect.
 */
package com.lorleza.wifiair.utils;

/** Logging is switched off: nothing is written out. */
public final class LogUtils {

    public static void logDebug(Class<?> cls, String message) {
    }

    public static void logError(Class<?> cls) {
    }

    public static void logInfo(Class<?> cls, String message) {
    }

    public static void logWarn(Class<?> cls, String message) {
    }

}
