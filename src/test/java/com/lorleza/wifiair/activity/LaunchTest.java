/*
 * Tests the app's start-up: the Application's crash handler and location client, SplashActivity's
 * init check and negotiation, and how SplashNegotiateListener handles the answers. The negotiation
 * itself is followed only until it throws. The answer cases therefore feed the listener response
 * strings directly, on an activity that was built but not set up.
 */
package com.lorleza.wifiair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.app.CrashHandler;
import com.lorleza.wifiair.db.BaseDao;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The Application boots, the splash screen checks the device and negotiates. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void appBootsAndSplashNegotiatesUntilTheBlankAsset() throws Exception {
        // getInstance gives the Application that Robolectric created, so its onCreate has already
        // run by this point.
        AppContext app = AppContext.getInstance();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The location client must have a 2000 ms scan span, and a network-provider request must
        // be registered with the LocationManager.
        assertEquals(2000, app.locationClient.getLocOption().getScanSpan());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locationManager).getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // setup runs the init check, and idling 2000 ms lets the negotiation run until it throws
        // NullPointerException. The catch identifies the throw by its innermost project frame in
        // JsonCipher.
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            TestSupport.idle(2000);
            fail("the negotiation should stop at the blank asset name");
        } catch (NullPointerException e) {
            // the init check passed and the negotiation went out: its encryption finds no public key
            assertEquals("com.lorleza.wifiair.utils.JsonCipher", TestSupport.projectFrame(e).getClassName());
        }
        // Reached only after the throw, so the splash must store the package's version name before
        // it negotiates.
        assertEquals(CommonUtils.getPackageVersionName(app), CommonUtils.getStoredVersionName());
    }

    @Test
    public void initCheckWithoutNetworkToastsAndFinishes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are reported disconnected, so the init check fails and the splash
        // toasts and finishes.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idle(1000);
        assertEquals("Initialization failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void negotiationAnswerStoresTheSessionAndOpensMain() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        // resultCode 100 stores sessionId in the preferences, writes Y to the base table, starts
        // MainActivity and finishes the splash.
        new SplashNegotiateListener(activity).onResponse("{\"resultCode\":100,\"sessionId\":\"s-42\"}");
        assertEquals("s-42", PreferenceUtils.getString(activity, "sessionId"));
        assertEquals("Y", BaseDao.queryBase().value);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedOrUnreadableNegotiationToastsAndFinishes() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        // A failure code toasts desc, and text that isn't JSON toasts the generic failure; neither
        // starts an activity, and the activity finishes.
        new SplashNegotiateListener(activity).onResponse("{\"resultCode\":5,\"desc\":\"Server busy\"}");
        assertEquals("Server busy", ShadowToast.getTextOfLatestToast());
        new SplashNegotiateListener(activity).onResponse("not json");
        assertEquals("Initialization failed", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        assertTrue(activity.isFinishing());
    }
}
