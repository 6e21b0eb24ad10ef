/*
 * Shared helpers for the Robolectric tests. reset restores every non-final static field of the
 * listed app and SDK classes to the value it had when reset first saw it. Before that, it quits
 * the SDK handler's looper and closes the open database, and tests call it first in @Before.
 * registeredDevice and watchingSdk prepare the SDK's file store so that registering runs through
 * to the Wi-Fi watch. idle and idleUntil advance the paused main looper while sleeping briefly, so
 * background threads can post to it.
 */
package com.lorleza.wifiair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.lorleza.wifiair.callback.ListenerRegistry;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.scan.SDKManager;
import com.lorleza.wukong.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: Robolectric keeps one class loader for many tests, so the app's and the SDK's
 * singletons are reset before each test; and the loopers are run until the SDK's thread is done.
 */
public final class TestSupport {
    /**
     * Only the classes named here are reset; a static elsewhere keeps its value from test to test.
     * Class.forName also loads each class, including ones a test never touched.
     */
    private static final String[] CLASSES = {
            "com.lorleza.wlan.sdk.scan.SDKManager", "com.lorleza.wlan.sdk.scan.DeviceState",
            "com.lorleza.wlan.sdk.server.ApiClient", "com.lorleza.wlan.sdk.session.ReportCache",
            "com.lorleza.wlan.sdk.portal.LoginManager", "com.lorleza.wlan.sdk.portal.GotowifiAuthPortal",
            "com.lorleza.wlan.sdk.portal.QuickAuthPortal", "com.lorleza.wlan.sdk.identity.DeviceIdentity",
            "com.lorleza.wlan.sdk.listener.ListenerRegistry", "com.lorleza.wlan.sdk.event.SdkEventDispatcher",
            "com.lorleza.wlan.sdk.connect.ConnectionTracker", "com.lorleza.wlan.sdk.server.codec.JsonEncryptor",
            "com.lorleza.wlan.sdk.location.LocationHelper", "com.lorleza.wlan.sdk.session.SdkUtils",
            "com.lorleza.wlan.sdk.config.SdkConfig", "com.lorleza.wlan.sdk.config.SdkSettings",
            "com.lorleza.wifiair.db.DatabaseHelper", "com.lorleza.wifiair.callback.JsonEventDispatcher",
            "com.lorleza.wifiair.callback.ScanEventDispatcher", "com.lorleza.wifiair.callback.WifiEventDispatcher",
            "com.lorleza.wifiair.callback.LocationEventDispatcher", "com.lorleza.wifiair.callback.ListenerRegistry",
            "com.lorleza.wifiair.activity.LoadingActivity", "com.lorleza.wifiair.utils.UpdateManager"};
    /**
     * Filled lazily: the first reset records each field's value, which then counts as its default
     * for the rest of the run. Field objects of the same field compare equal, so later lookups
     * find the entry.
     */
    private static final Map<Field, Object> defaults = new HashMap<Field, Object>();

    private TestSupport() {
    }

    /** Puts every singleton and setting back as it was when the classes were loaded. */
    public static void reset() throws Exception {
        // The looper is quit before the handler field is reset below, so the old handler's loop
        // does not keep running after its field is cleared.
        Handler sdkHandler = (Handler) get("com.lorleza.wlan.sdk.scan.SDKManager", "mainHandler");
        if (sdkHandler != null) {
            sdkHandler.getLooper().quit();
        }
        // Closed before the field is reset, so the next test doesn't inherit an open connection.
        SQLiteDatabase database = (SQLiteDatabase) get("com.lorleza.wifiair.db.DatabaseHelper", "writableDatabase");
        if (database != null) {
            database.close();
        }
        for (String name : CLASSES) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Static finals are skipped because Field.set refuses them, so constants and final
                // fields keep their values.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // A default is captured only once, so reset must run before the first test
                    // changes a field; otherwise that test's value becomes the default.
                    if (!defaults.containsKey(field)) {
                        defaults.put(field, field.get(null));
                    }
                    field.set(null, defaults.get(field));
                }
            }
        }
    }

    /**
     * A device that registered before: the SDK's store keeps its uuid, its session and the guide
     * config it was given, so the next register starts the Wi-Fi watch.
     */
    public static void registeredDevice(String guideConfig) throws IOException {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Written straight into the files dir under the names FileStore reads, so the SDK finds a
        // uuid, a session flag "true" and the guide config as stored values.
        Files.write(new File(files, ConfigKeys.uuidKey).toPath(), "registered-device".getBytes());
        Files.write(new File(files, ConfigKeys.sessionKey).toPath(), "true".getBytes());
        Files.write(new File(files, "guideConfig").toPath(), guideConfig.getBytes());
    }

    /**
     * The app's registration with the SDK on a registered device, waited for until it has started
     * the SDK's Wi-Fi watch; gives the SDK's handler, where the monitor pass is queued.
     */
    public static Handler watchingSdk() throws Exception {
        registeredDevice("{}");
        // Registration works on the SDK's thread, and the wait spins the main looper until the
        // handler exists with monitorTask queued, for at most ten seconds. On timeout it returns
        // anyway, possibly with a null handler.
        ListenerRegistry.getInstance().register();
        idleUntil(() -> SDKManager.getMainHandler() != null
                && SDKManager.getMainHandler().hasCallbacks(DeviceState.getInstance().monitorTask));
        return SDKManager.getMainHandler();
    }

    /**
     * Reads a static field by reflection, including private ones.
     */
    public static Object get(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Runs the main looper for the given time, letting other threads post to it meanwhile. */
    public static void idle(long millis) throws InterruptedException {
        // Steps of 50 ms of looper time, so millis 2000 gives 41 steps, about 2050 ms of looper
        // time, with a 5 ms real sleep after each step.
        for (long waited = 0; waited <= millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms of looper time and 10 ms of real sleep; it returns quietly on
        // timeout, so callers assert the condition themselves.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** How many shown dialogs say the text; failed SDK registrations keep adding their own. */
    public static int dialogsSaying(String text) {
        int count = 0;
        // ShadowDialog keeps every dialog shown during the test, so dismissed ones are filtered
        // out by isShowing, and dialogs without view_content are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) dialog.findViewById(R.id.view_content);
            if (dialog.isShowing() && content != null && text.equals(content.getText().toString())) {
                count++;
            }
        }
        return count;
    }

    /** The frame of the project's code where the exception was thrown. */
    public static StackTraceElement projectFrame(Throwable e) {
        // Returns the innermost frame in com.lorleza. code, which includes test classes, or null
        // when there is none.
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("com.lorleza.")) {
                return frame;
            }
        }
        return null;
    }
}
