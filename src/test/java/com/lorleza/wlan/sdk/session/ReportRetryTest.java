/*
 * Follows ReportCache once register, saveLogin and saveLogout write no record, then steps
 * RetryTask's countdown on the SDK's looper. sdkLooper waits for SDKManager's handler to exist and
 * returns the shadow of its looper, and nextDelay reads how far ahead the next queued task is.
 * Each idleFor advances exactly that delay, so one retry runs per step and the test reads
 * retryCount and the next delay in between.
 */
package com.lorleza.wlan.sdk.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.Listener;
import com.lorleza.wlan.sdk.api.Notifier;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.portal.LoginType;
import com.lorleza.wlan.sdk.scan.SDKManager;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The reports register/login/logout cache, and RetryTask's countdown on the SDK's looper. */
@RunWith(RobolectricTestRunner.class)
public class ReportRetryTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static ShadowLooper sdkLooper() throws InterruptedException {
        SDKManager.getInstance();
        // The handler is created asynchronously after getInstance, so poll until it is set.
        while (SDKManager.mainHandler == null) {
            Thread.sleep(5);
        }
        return shadowOf(SDKManager.mainHandler.getLooper());
    }

    /** Time to the SDK looper's next task, -1 when none is queued. */
    private static long nextDelay(ShadowLooper looper) {
        // getNextScheduledTaskTime is 0 when nothing is queued; otherwise it is the task's uptime,
        // so subtracting now gives the wait, e.g. 30000 just after scheduling.
        long at = looper.getNextScheduledTaskTime().toMillis();
        return at == 0 ? -1 : at - SystemClock.uptimeMillis();
    }

    @Test
    public void registerCachesNoRecordAndOfflineRetriesCountDownWithTheirDelay() throws Exception {
        ShadowLooper looper = sdkLooper();
        JSONObject json = new JSONObject();
        json.put(ConfigKeys.contextKey, app);
        json.put(ConfigKeys.appKeyName, "key");
        json.put(ConfigKeys.listenerKey, new Listener() {
            public void onStateChanged() {
            }

            public void onLoggedIn() {
            }

            public void onLoginResult(ApiResult result) {
            }
        });
        json.put(ConfigKeys.notifierKey, new Notifier(null, null));

        // register keeps the device's uuid and package name and stops at the sign-in server's blank
        // address; recordResult then ciphers its record with the blank key ("Empty key"), so
        // neither the record nor genericNo is written.
        assertEquals(ApiResult.Failed, SDKManager.getInstance().register(json));
        // saveLogin/saveLogout (reached only past the portal and register stops) stop the same way.
        ReportCache.getInstance().saveLogin(1L, ApiResult.Success, "dev", "10.0.0.2", null,
                LoginType.NormalType, "http://portal", -50, true);
        ReportCache.getInstance().saveLogout(1L, ApiResult.Success, 2L, 3L, 4L);
        // Only the package and uuid files exist, so no report record and no genericNo file was
        // written.
        String[] files = app.fileList();
        Arrays.sort(files);
        assertArrayEquals(new String[] {ConfigKeys.packageKey, ConfigKeys.uuidKey}, files);

        // scheduleRetry(1): one run after retryInterval; offline it counts down to 0 and stops.
        assertEquals(1, ReportCache.retryCount);
        // retryInterval is 30000 ms here.
        assertEquals(30000, nextDelay(looper));
        // Idling exactly the delay runs the one queued retry.
        looper.idleFor(Duration.ofMillis(30000));
        assertEquals(0, ReportCache.retryCount);
        assertEquals(-1, nextDelay(looper));

        // Offline (and checkInternetAccess is always false: the check markers are blank), each run
        // counts down and reposts; the sending and 8-hour deletion branch can't be reached.
        ReportCache.getInstance().scheduleRetry(10);
        // The wait grows by one interval a run once three runs are done; the last run leaves
        // nothing queued.
        long[] expected = {30000, 30000, 30000, 60000, 90000, 120000, 150000, 180000, 210000, 240000};
        for (int step = 0; step < expected.length; step++) {
            // retryCount drops by one per run, from 10 down to 1 before the last run.
            assertEquals(10 - step, ReportCache.retryCount);
            assertEquals("delay before run " + (step + 1), expected[step], nextDelay(looper));
            looper.idleFor(Duration.ofMillis(expected[step]));
        }
        assertEquals(0, ReportCache.retryCount);
        assertEquals(-1, nextDelay(looper));
    }
}
