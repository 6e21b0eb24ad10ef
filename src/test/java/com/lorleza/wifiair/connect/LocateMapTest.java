/*
 * Tests the location path of MainActivity's ConnectionFragment and the nearby-hotspot answer
 * handled by NearbyApsCallback. Each test starts MainActivity, which opens a "Locating…" loading
 * screen. A simulated device fix is then expected to close that screen, centre and mark the
 * fragment's BaiduMap, save the longitude and change the location client's scan span.
 * NearbyApsCallback reads a JSON answer: status 100 adds one marker per hotspot in aplist, and any
 * other status or unreadable text becomes a toast.
 */
package com.lorleza.wifiair.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.activity.LoadingActivity;
import com.lorleza.wifiair.activity.MainActivity;
import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.callback.LocationReceiver;
import com.lorleza.wifiair.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A device fix reaches the map, and the nearby hotspots answer draws markers. */
@RunWith(RobolectricTestRunner.class)
public class LocateMapTest {
    private MainActivity activity;
    private ConnectionFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Every test needs the fragment's baiduMap, so the activity is built before each one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (ConnectionFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void aDeviceFixIsSavedCentresTheMapAndClosesTheLocatingScreen() throws Exception {
        // The first activity the main screen starts is the loading screen, and its text comes from
        // the "dialogInfo" extra.
        Intent locating = shadowOf(activity).getNextStartedActivity();
        assertEquals("Locating…", locating.getStringExtra("dialogInfo"));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, locating).setup().get();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setAccuracy(20f);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The shadow passes the fix to the registered listeners. The nearby-hotspot request
            // that follows is expected to throw ArrayIndexOutOfBoundsException from
            // SecureJsonCodec, and the checks after the catch show that the map and preference
            // work already ran.
            shadowOf(locationManager).simulateLocation(fix);
            TestSupport.idle(200);
            fail("the nearby request should stop at the blank key table");
        } catch (ArrayIndexOutOfBoundsException e) {
            assertEquals("com.lorleza.wifiair.utils.SecureJsonCodec", TestSupport.projectFrame(e).getClassName());
        }
        assertTrue(loading.isFinishing());
        assertEquals(31.25, fragment.baiduMap.getMyLocationData().latitude, 0.001);
        assertEquals(121.5, fragment.baiduMap.getMapStatus().getTarget().longitude, 0.001);
        // The scan span becomes 180000 ms, three minutes, after the first fix. It is set
        // asynchronously, so the test waits for it.
        TestSupport.idleUntil(() -> AppContext.getInstance().locationClient.getLocOption().getScanSpan() == 180000);
        assertEquals(180000, AppContext.getInstance().locationClient.getLocOption().getScanSpan());
        assertEquals(121.5f, PreferenceUtils.getFloat(activity, "locationLng"), 0.001f);
    }

    @Test
    public void aFixAtOrBelowOneIsDropped() throws Exception {
        // A latitude of 0.5 is at or below 1, so the receiver ignores this fix.
        new LocationReceiver().onReceiveLocation(new BDLocation(0.5, 121.5, 10f));
        TestSupport.idle(200);
        // The map never got location data and no longitude was stored, so both read 0.
        assertEquals(0.0, fragment.baiduMap.getMyLocationData().latitude, 0.001);
        assertEquals(0f, PreferenceUtils.getFloat(activity, "locationLng"), 0.001f);
    }

    @Test
    public void statusHundredDrawsAMarkerPerHotspotAndATapShowsItsInfo() throws Exception {
        // Status 100 makes the callback read output.aplist and add one marker per entry, in list
        // order.
        new NearbyApsCallback(fragment).onResponse("{\"status\":100,\"output\":{\"aplist\":["
                + "{\"name\":\"Tea House\",\"ssid\":\"TeaNet\",\"address\":\"1 Road\",\"lng\":121.51,\"lat\":31.26},"
                + "{\"name\":\"Book Shop\",\"ssid\":\"Books\",\"address\":\"2 Road\",\"lng\":121.52,\"lat\":31.27}]}}");
        BaiduMap map = fragment.baiduMap;
        TestSupport.idleUntil(() -> map.getOverlays().size() == 2);
        assertEquals(2, map.getOverlays().size());
        // Overlay 1 is the second entry, Book Shop, at latitude 31.27.
        Marker second = map.getOverlays().get(1);
        assertEquals(31.27, second.getPosition().latitude, 0.001);
        assertNotNull(second.getIcon());

        // The click listener returns true, which consumes the click. It toasts the hotspot's name,
        // SSID and address on separate lines.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(second));
        assertEquals("Book Shop\nBooks\n2 Road", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherStatusOrAnUnreadableAnswerIsToasted() {
        // For any status other than 100, statusdesc is shown as the toast.
        new NearbyApsCallback(fragment).onResponse("{\"status\":3,\"statusdesc\":\"No hotspots here\"}");
        assertEquals("No hotspots here", ShadowToast.getTextOfLatestToast());
        // Text that is not JSON gives the generic read-error toast, and neither answer adds a
        // marker.
        new NearbyApsCallback(fragment).onResponse("<html>");
        assertEquals("Could not read the data", ShadowToast.getTextOfLatestToast());
        assertEquals(0, fragment.baiduMap.getOverlays().size());
    }
}
