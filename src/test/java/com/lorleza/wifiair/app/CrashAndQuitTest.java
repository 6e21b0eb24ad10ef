/*
 * Tests the two ways the app quits: CrashHandler on an uncaught exception, and quitApp, reached
 * from the register error dialog or called directly. setUp stores three session preferences that
 * every quit must clear, and assertQuit waits until ShadowProcess records the kill of this
 * process. The crash is raised on a separate thread because the handler takes at least five
 * seconds. The network test adds Wi-Fi configurations and a stored networkId to check what quitApp
 * removes.
 */
package com.lorleza.wifiair.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Process;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.activity.MainActivity;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.utils.PreferenceUtils;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wukong.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashAndQuitTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "mobile", "13812345678");
        PreferenceUtils.putString(app, "aesNormalKey", "key");
        PreferenceUtils.putString(app, "userBalance", "12");
    }

    @Test
    public void crashShowsTheToastWritesTheErrFileAndQuits() throws Exception {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        final RuntimeException crash =
                new RuntimeException("crash on purpose", new IllegalStateException("disk gone"));
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                // Calls the installed default handler directly with the crash, on this extra
                // thread.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            }
        });
        long start = System.currentTimeMillis();
        crashing.start();
        // join gives up after 15 seconds, and the elapsed time must be at least 5 seconds, so the
        // handler must not return sooner.
        crashing.join(15000);
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(app.getString(R.string.sys_exception), ShadowToast.getTextOfLatestToast());

        File[] logs = app.getFilesDir().listFiles();
        // The files dir must hold exactly one file, named as eight digits, an underscore, six
        // digits and .err.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("\\d{8}_\\d{6}\\.err"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        // The header gives device and build fields one per line, then the time, with versionName
        // 1.0 and versionCode 1 expected.
        assertTrue(log, log.startsWith("manufacturer : " + Build.MANUFACTURER + "\nmodel : " + Build.MODEL
                + "\nosVersion : " + Build.VERSION.RELEASE + "\nversionName : 1.0\nversionCode : 1\ntime : "));
        assertTrue(log.contains("\njava.lang.RuntimeException: crash on purpose\n"));
        // The cause's own trace follows the whole one, not only its "Caused by" part.
        assertTrue(log.contains("\njava.lang.IllegalStateException: disk gone\n"));
        assertQuit();
    }

    @Test
    public void registerErrorDialogQuitReleasesTheNetworkAndExits() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "\"Hotspot\"";
        // addNetwork hands out ids from 0, so the hotspot gets an id above 0, which quitApp
        // removes; the first network is added only to take id 0.
        wifi.addNetwork(new WifiConfiguration()); // takes id 0, which quitApp leaves alone
        int networkId = wifi.addNetwork(hotspot);
        assertTrue(networkId > 0);
        PreferenceUtils.putInt(app, "networkId", networkId);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());

        // No registered device is stored, so registration fails, and after 2000 ms its error
        // dialog is the latest dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_confirm).performClick();

        assertFalse(dialog.isShowing());
        assertQuit();
        // Quitting must set networkId to -1, remove that Wi-Fi configuration and drop every
        // location listener.
        assertEquals(-1, PreferenceUtils.getInt(app, "networkId"));
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            assertFalse(config.networkId == networkId);
        }
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void quitOnARegisteredDeviceStopsTheWatchAndLeavesTheNetworkPreferenceAlone() throws Exception {
        // On a registered device no networkId is stored, and quitApp must not write one, yet it
        // must still remove the monitor task.
        Handler sdk = TestSupport.watchingSdk();
        CommonUtils.quitApp();
        assertQuit();
        assertFalse(sdk.hasCallbacks(DeviceState.getInstance().monitorTask));
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains("networkId"));
    }

    /** The session preferences are cleared and the quit task ends the process. */
    private void assertQuit() throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, because the quit task may kill the
        // process from another thread.
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertNull(prefs.getString("mobile", null));
        assertNull(prefs.getString("aesNormalKey", null));
        assertNull(prefs.getString("userBalance", null));
    }
}
