/*
 * Robolectric tests drive MainActivity's ConnectionFragment through connecting, disconnecting,
 * restoring a session, falling back to a carrier network, ranking scans and failing on the
 * network. Every test first calls start, which builds the activity and waits either for the
 * registration dialog or for the SDK's Wi-Fi receiver. The helpers then fake the device by setting
 * shadow WifiManager and ConnectivityManager state and sending the matching broadcasts. Assertions
 * read the fragment's fields (busy, finalSsid, carrierSsid, onlineType), the button label, toasts
 * and dialog counts. The helpers rely on the fragment and wifiManager that start stores, so start
 * must run before any of them.
 */
package com.lorleza.wifiair.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.activity.LoadingActivity;
import com.lorleza.wifiair.activity.MainActivity;
import com.lorleza.wifiair.activity.WifiAuthInfoActivity;
import com.lorleza.wifiair.utils.PreferenceUtils;
import com.lorleza.wlan.sdk.api.ScanAvailability;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.scan.SDKManager;
import com.lorleza.wukong.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Connect, disconnect and the connection watch, through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /** A carrier network without a portal, and one whose token portal login is turned off. */
    private static final String CARRIERS = "{\"CarrierNet\":{\"priority\":1},"
            + "\"TokenNet\":{\"portalType\":\"TokenPortal\",\"priority\":5}}";

    /**
     * Set by start. After controller.recreate the fragment has to be looked up again, because the
     * activity builds a new one.
     */
    private ActivityController<MainActivity> controller;
    private ConnectionFragment fragment;
    private WifiManager wifiManager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Starts the main screen. A device that registered before (with its guide config) starts the
     * SDK's Wi-Fi watch; on any other the app's registration fails at the sign-in server's blank
     * address.
     */
    private void start(String guideConfig) throws Exception {
        // A non-null guide config marks the device as registered before the activity starts, so
        // startup takes the SDK path instead of registration.
        if (guideConfig != null) {
            TestSupport.registeredDevice(guideConfig);
        }
        // setup() runs the create, start and resume steps, so the fragment exists once it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        fragment = fragment();
        if (guideConfig == null) {
            // The failed registration shows a dialog from background work. It is dismissed so that
            // later dialog checks start from a clean screen.
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().dismiss();
        } else {
            // scan and networkState deliver their state by broadcast, which only reaches the SDK
            // once its receiver is registered.
            TestSupport.idleUntil(() -> DeviceState.getInstance().notificationsEnabled);
            assertTrue(DeviceState.getInstance().receiverRegistered);
        }
        // The SDK's own WifiManager is the one the shadows change, so scan results and connection
        // info set here are what the SDK reads.
        wifiManager = DeviceState.getInstance().wifiManager;
    }

    private ConnectionFragment fragment() {
        // The connection screen is the first fragment in the activity's support fragment manager.
        return (ConnectionFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    private void waitForToast(String text) throws InterruptedException {
        // Toasts come from work on other threads, so the test polls for the expected text. The
        // assert then reports the actual text if they differ.
        TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private String label() {
        return fragment.connectButton.getText().toString();
    }

    private void scan(ScanResult... results) throws InterruptedException {
        // With no arguments the scan list is empty, which drop uses to finish a scan that finds
        // nothing.
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        fragment.context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TestSupport.idle(200);
    }

    private static ScanResult seen(String ssid, String bssid, int level) {
        // "[ESS]" lists no security, so the network is open. 2412 MHz is 2.4 GHz channel 1.
        return ShadowScanResult.newInstance(ssid, bssid, "[ESS]", level, 2412);
    }

    /** The device's Wi-Fi link to the network, with its saved network id, and its broadcast. */
    private void networkState(String ssid, int networkId, NetworkInfo.DetailedState state)
            throws InterruptedException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager cm = DeviceState.getInstance().connectivityManager;
        // The coarse state follows the detailed one: CONNECTED maps to State.CONNECTED and every
        // other detailed state maps to DISCONNECTED.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state,
                ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED
                        ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast makes the connection watch re-read the WifiInfo and NetworkInfo set just
        // above.
        fragment.context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        TestSupport.idle(100);
    }

    private void join(String ssid) throws InterruptedException {
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
        saved.SSID = "\"" + ssid + "\"";
        // The id returned by addNetwork becomes the connection's network id, which aGoesOnline
        // checks against the saved "networkId" preference.
        networkState(ssid, wifiManager.addNetwork(saved), NetworkInfo.DetailedState.CONNECTED);
    }

    /** The device drops off its network, and the next scan finishes. */
    private void drop() throws InterruptedException {
        // UNKNOWN_SSID with network id -1 is what WifiInfo reports when the device is on no
        // network.
        networkState(WifiManager.UNKNOWN_SSID, -1, NetworkInfo.DetailedState.DISCONNECTED);
        scan();
    }

    /** A tap on the connect button, and the SDK's attempt on its thread. */
    private void tapConnect() throws InterruptedException {
        fragment.connectButton.performClick();
        // The fixed idle gives the attempt time to start before busy is polled, so the wait does
        // not end on the value busy had before the tap.
        TestSupport.idle(600);
        TestSupport.idleUntil(() -> !fragment.busy);
    }

    @Test
    public void connectTapRunsTheSdkAttemptToRequireRegister() throws Exception {
        start(null);
        // Wi-Fi is switched off first so the test can show that the tap turns it back on.
        wifiManager.setWifiEnabled(false);
        fragment.connectButton.performClick();
        assertTrue(wifiManager.isWifiEnabled());
        // The tap opens the authorization screen. It is built from that same intent so its detail
        // text and countdown can be read.
        Intent auth = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WifiAuthInfoActivity.class.getName(), auth.getComponent().getClassName());
        WifiAuthInfoActivity authScreen = Robolectric.buildActivity(WifiAuthInfoActivity.class, auth).setup().get();

        waitForToast("Please register first");
        assertFalse(fragment.busy);
        String lines = ((TextView) authScreen.findViewById(R.id.view_detail)).getText().toString();
        // The SDK refuses the unregistered device with code 1007, and the screen closes itself
        // after a 2-second countdown, checked after a 2.1 s idle.
        assertEquals("$> Authorization failed (code 1007)\n$> Closing in 2 s", lines);
        TestSupport.idle(2100);
        assertTrue(authScreen.isFinishing());
    }

    @Test
    public void aTapGoesOnlineOnTheConnectedNetwork() throws Exception {
        // "{}" registers the device with no carrier networks, so Home is handled as a private
        // network.
        start("{}");
        join("Home");
        tapConnect();
        assertEquals("You are online", ShadowToast.getTextOfLatestToast());
        assertEquals("Close Wi-Fi", label());
        assertEquals(wifiManager.getConnectionInfo().getNetworkId(), PreferenceUtils.getInt(fragment.context, "networkId"));
        assertEquals("Home", fragment.finalSsid);
    }

    @Test
    public void disconnectFromARestoredOnlineState() throws Exception {
        start("{}");
        join("Home");
        tapConnect();
        // recreate tears down the activity and fragment. The "Close Wi-Fi" label afterwards shows
        // that the online state was restored.
        controller.recreate();
        fragment = fragment();
        assertEquals("Close Wi-Fi", label());

        fragment.connectButton.performClick();
        assertEquals("Disconnecting Wi-Fi…", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.disconnecting);
        // The saved networks are removed at once during the tap. The offline toast only arrives
        // later from the broadcast.
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        waitForToast("You are offline");
        assertEquals("Connect", label());
        assertFalse(fragment.disconnecting);
    }

    @Test
    public void aPrivateSessionIsRestoredOnlyOnTheSameNetwork() throws Exception {
        start("{}");
        join("Home");
        tapConnect();
        drop();
        // Dropping off Home while online raises exactly one disconnect dialog. Joining a different
        // network afterwards does not restore the online state.
        assertEquals(1, TestSupport.dialogsSaying("Disconnected from Home"));
        join("Other");
        assertEquals("Connect", label());

        // Going online on Other makes it the session network, so rejoining it after the next drop
        // restores "Close Wi-Fi".
        tapConnect();
        drop();
        join("Other");
        assertEquals("Close Wi-Fi", label());
    }

    @Test
    public void aFailedAttemptFallsBackToTheCarrierAndTheFinalSsidCheckRaisesTheDialogUntilAReconnect()
            throws Exception {
        start(CARRIERS);
        // TokenNet's token portal login is off, so the first tap's attempt on it fails and the
        // label stays "Connect".
        join("TokenNet");
        scan(seen("TokenNet", "00:00:00:00:00:05", -50));
        assertEquals("TokenNet", fragment.carrierSsid);
        tapConnect();
        assertEquals("Connect", label());

        // before the fallback the device moves to the other carrier network
        scan(seen("CarrierNet", "00:00:00:00:00:01", -60));
        assertEquals("CarrierNet", fragment.carrierSsid);
        join("CarrierNet");
        // The 1850 ms idle covers the delay before the carrier fallback starts. By then the device
        // is on CarrierNet, so the fallback goes online there.
        TestSupport.idle(1850);
        assertEquals(WifiScanResult.CARRIER_WIFI, fragment.onlineType);
        TestSupport.idleUntil(() -> !fragment.busy);
        assertEquals("You are online", ShadowToast.getTextOfLatestToast());
        assertEquals("CarrierNet", fragment.finalSsid);

        drop();
        assertEquals(1, TestSupport.dialogsSaying("Disconnected from CarrierNet"));
        assertEquals("Connect", label());
        join("CarrierNet");
        // Rejoining the network that was dropped toasts a reconnect and brings back the online
        // label, with no new tap.
        assertEquals("Wi-Fi reconnected", ShadowToast.getTextOfLatestToast());
        assertEquals("Close Wi-Fi", label());
    }

    @Test
    public void scanRanksCarriersByPriorityThenSignalAndNotifiesTheBest() throws Exception {
        // High has priority 5 and Low has priority 1. Priority wins over signal, so both High
        // entries rank above Low even though Low has the strongest signal (-40).
        start("{\"Low\":{\"priority\":1},\"High\":{\"priority\":5}}");
        DeviceState deviceState = DeviceState.getInstance();
        scan(ShadowScanResult.newInstance("High", "00:00:00:00:00:02", "[ESS]", -80, 2412),
                ShadowScanResult.newInstance("High", "00:00:00:00:00:03", "[ESS]", -50, 2437),
                ShadowScanResult.newInstance("Low", "00:00:00:00:00:01", "[ESS]", -40, 2412));
        TestSupport.idleUntil(() -> deviceState.bestEntries != null);
        assertEquals("High", deviceState.getSsidAt(0));
        // Between the two High access points, -50 beats -80, so BSSID :03 comes first.
        assertEquals("00:00:00:00:00:03", deviceState.getBssidAt(0));
        assertEquals("Low", deviceState.getSsidAt(1));
        assertEquals(-50, deviceState.carrierResults.get(0).level);
        // the last carrier found was Low; the availability notification then names the best first
        TestSupport.idleUntil(() -> "High".equals(fragment.carrierSsid));
        assertEquals("High", fragment.carrierSsid);
        assertEquals(ScanAvailability.AvailableCarrier, SDKManager.getState());
    }

    @Test
    public void aFailedCarrierAttemptShowsNotFoundOnce() throws Exception {
        start(CARRIERS);
        join("TokenNet");
        scan(seen("TokenNet", "00:00:00:00:00:05", -50));
        tapConnect();
        // The failed TokenNet attempt falls back after the delay. No other carrier is in range, so
        // one not-found dialog appears.
        TestSupport.idle(1850);
        TestSupport.idleUntil(() -> !fragment.busy);
        assertEquals(WifiScanResult.CARRIER_WIFI, fragment.onlineType);
        assertEquals(1, TestSupport.dialogsSaying("No available Wi-Fi found"));

        tapConnect();
        TestSupport.idle(1850);
        // The second failed tap ends with onlineType PRIVATE_WIFI, and the dialog count stays at
        // 1, so not-found is not shown again.
        assertEquals(WifiScanResult.PRIVATE_WIFI, fragment.onlineType);
        assertEquals(1, TestSupport.dialogsSaying("No available Wi-Fi found"));
    }

    @Test
    public void aNetworkFailureToastsAndARepeatedTapStartsNothing() throws Exception {
        // AcctNet is only scanned, never joined, and uses an account portal. Its attempt goes over
        // the network and fails there.
        start("{\"AcctNet\":{\"portalType\":\"AccountPortal\",\"priority\":5}}");
        scan(seen("AcctNet", "00:00:00:00:00:07", -50));
        fragment.connectButton.performClick();
        // The second click arrives while the first attempt is still busy, so only one
        // authorization screen is started.
        fragment.connectButton.performClick();
        assertEquals("Connecting to Wi-Fi…", ShadowToast.getTextOfLatestToast());
        // the started screens come back latest first: one auth screen, then the locating screen
        assertEquals(WifiAuthInfoActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        waitForToast("Network error while going online");
    }
}
