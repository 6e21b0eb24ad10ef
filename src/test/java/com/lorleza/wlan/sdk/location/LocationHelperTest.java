/*
 * Tests LocationHelper against Robolectric's location service: helpers build timed locations and
 * switch the network and GPS providers on or off, and each test checks the "longitude,latitude"
 * string produced. The first test goes through SdkUtils.putNetworkInfo into a JSONObject; the
 * others build LocationHelper directly to count the location requests its constructor makes and to
 * see the listener's stored values used when no last known location exists.
 */
package com.lorleza.wlan.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.session.SdkUtils;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** LocationHelper, as SdkUtils.putNetworkInfo (SDKManager.login's step) uses it. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private Application app;
    /**
     * Shadow of the app's LocationManager; tests set providers, last known locations and simulated
     * updates on it and read back the requests made.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.watchingSdk();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(String provider, double lng, double lat) {
        Location location = new Location(provider);
        location.setLongitude(lng);
        location.setLatitude(lat);
        // Longitude is set before latitude to match the order of the returned string, e.g.
        // (116.25, 39.5) reads back as "116.25,39.5".
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void providers(boolean network, boolean gps) {
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    @Test
    public void putNetworkInfoGivesTheNetworkProvidersLastFix() throws Exception {
        // A registered SDK's login calls putNetworkInfo with the SDK's context first; the step is
        // called here as login calls it.
        providers(true, true);
        // Both providers have a last location; the network one is used, so the GPS values 1.0,2.0
        // never appear.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 116.25, 39.5));
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 1.0, 2.0));
        JSONObject info = new JSONObject();
        SdkUtils.putNetworkInfo(info, app);
        assertEquals("116.25,39.5", info.getString(ConfigKeys.locationKey));
    }

    @Test
    public void gpsWithoutFixFallsBackToTheListenersValues() throws Exception {
        providers(false, true);
        // Counted before construction because other code may already have requested GPS updates.
        int before = locations.getLocationRequests(LocationManager.GPS_PROVIDER).size();
        LocationHelper helper = new LocationHelper();
        assertEquals(before + 1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // With no last known location and no update yet, the result is an empty string.
        assertEquals("", helper.getLocation());

        locations.simulateLocation(fix("gps", 8.5, 47.25));
        // The simulated update is delivered through the main looper; idling runs the listener so
        // it stores 8.5,47.25.
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the last known GPS location makes getLocation fall back on the listener's
        // stored values.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        assertEquals("8.5,47.25", helper.getLocation());
    }

    @Test
    public void noProviderAsksForNothingAndGivesEmpty() throws Exception {
        providers(false, false);
        // The app's own location client may already have asked; the helper adds no request.
        int before = requestCount();
        LocationHelper helper = new LocationHelper();
        assertEquals("", helper.getLocation());
        // With both providers off, the constructor registers no listener on either one.
        assertEquals(before, requestCount());
    }

    private int requestCount() {
        // Sums both providers so a request on either one is counted.
        return locations.getLocationRequests(LocationManager.GPS_PROVIDER).size()
                + locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size();
    }
}
