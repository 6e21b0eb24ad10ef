/*
 * Keeps the SDK settings as public static fields and saves server overrides through FileStore,
 * keyed by field name. init walks the fields by reflection and replaces each one with its stored
 * value, falling back to the current value, so it must run once FileStore is ready and before the
 * settings are read. setBoolean and setInt change the live field first and then store the value.
 */
package com.lorleza.wlan.sdk.config;

import com.lorleza.wlan.sdk.storage.FileStore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The SDK's settings with their defaults. The server may change them by name; what it sets is kept
 * in the FileStore and read back by init().
 */
public final class SdkConfig {
    public static boolean autoConnect = false;
    public static boolean useCache = false;
    public static boolean autoReconnect = false;
    public static boolean retryEnabled = false;
    public static boolean guideEnabled = false;
    public static boolean tokenPortalEnabled = false;
    public static boolean scanEnabled = true;
    public static boolean monitorEnabled = true;
    public static int retryInterval = 30000;
    public static int connectedScanInterval = 60000;
    public static int idleScanInterval = 15000;
    public static int rssiCheckDelay = 5000;
    public static int retryStepDelay = 1000;
    public static int rssiThreshold = -85;
    public static int periodicAttempts = 3;

    private SdkConfig() {
    }

    /** Reads back every setting the server has set. */
    public static void init() {
        FileStore store = FileStore.getInstance();
        try {
            // getFields returns only public fields, and the static check skips any instance field.
            for (Field field : SdkConfig.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (field.getType() == boolean.class) {
                    // The current value is passed as the default, so a key that was never stored
                    // keeps its default; for example, retryInterval stays at 30000.
                    field.setBoolean(null, store.getBoolean(field.getName(), field.getBoolean(null)));
                } else if (field.getType() == int.class) {
                    field.setInt(null, store.getInt(field.getName(), field.getInt(null)));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /** An unknown name, or one of another type, is ignored. */
    public static void setBoolean(String name, boolean value) {
        try {
            // An unknown name throws NoSuchFieldException and a non-boolean field throws
            // IllegalArgumentException, both before putBoolean, so the store is written only when
            // the field was actually set.
            SdkConfig.class.getField(name).setBoolean(null, value);
            FileStore.getInstance().putBoolean(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setInt(String name, int value) {
        try {
            // Same order as setBoolean: the field is set before the store, so a failed set writes
            // nothing.
            SdkConfig.class.getField(name).setInt(null, value);
            FileStore.getInstance().putInt(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
