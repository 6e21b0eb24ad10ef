package com.lorleza.wifiair.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.ConfigData;
import com.lorleza.wlan.sdk.api.ScanAvailability;
import com.lorleza.wlan.sdk.portal.LoginManager;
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

/** Jobs 5 to 7 and 16 to 19: connect, disconnect and the connection watch, through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private ActivityController<MainActivity> controller;
    private ConnectionFragment fragment;
    private WifiManager wifiManager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        fragment = (ConnectionFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // the app's registration fails at the blank Settings name, leaving the SDK unregistered
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        wifiManager = DeviceState.getInstance().wifiManager;
    }

    private void waitForToast(String text) throws InterruptedException {
        TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private String label() {
        return fragment.connectButton.getText().toString();
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /** The Wi-Fi watch as SDKManager.register sets it up once a session exists. */
    private DeviceState watch(String guideConfig) {
        LoginManager.getInstance().saveGuideConfig(guideConfig);
        DeviceState deviceState = DeviceState.getInstance();
        deviceState.handler = SDKManager.mainHandler;
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        SDKManager.getContext().registerReceiver(deviceState.wifiReceiver, filter);
        return deviceState;
    }

    private void scan(ScanResult... results) throws InterruptedException {
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        fragment.context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TestSupport.idle(200);
    }

    private void networkState(String ssid, NetworkInfo.DetailedState state) throws InterruptedException {
        connectTo(ssid);
        ConnectivityManager cm = (ConnectivityManager) fragment.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.UNKNOWN));
        fragment.context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        TestSupport.idle(100);
    }

    /** The device drops off its network, and the next scan finishes. */
    private void drop() throws InterruptedException {
        networkState(WifiManager.UNKNOWN_SSID, NetworkInfo.DetailedState.DISCONNECTED);
        scan();
    }

    private void reconnect(String ssid) throws InterruptedException {
        networkState(ssid, NetworkInfo.DetailedState.CONNECTED);
    }

    @Test
    public void connectTapRunsTheSdkAttemptToRequireRegister() throws Exception {
        wifiManager.setWifiEnabled(false);
        fragment.connectButton.performClick();
        assertTrue(wifiManager.isWifiEnabled());
        Intent auth = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WifiAuthInfoActivity.class.getName(), auth.getComponent().getClassName());
        WifiAuthInfoActivity authScreen = Robolectric.buildActivity(WifiAuthInfoActivity.class, auth).setup().get();

        waitForToast("Please register first");
        assertFalse(fragment.busy);
        String lines = ((TextView) authScreen.findViewById(R.id.view_detail)).getText().toString();
        assertEquals("$> Authorization failed (code 1007)\n$> Closing in 2 s", lines);
        TestSupport.idle(2100);
        assertTrue(authScreen.isFinishing());
    }

    @Test
    public void aSuccessfulAttemptGoesOnlineOnTheConnectedNetwork() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setNetworkId(7);
        shadowOf(wifiManager).setConnectionInfo(info);
        new PrivateWifiConnectTask(fragment).onResult(ApiResult.AlreadyLogin);
        assertEquals("You are online", ShadowToast.getTextOfLatestToast());
        assertEquals("Close Wi-Fi", label());
        assertEquals(7, PreferenceUtils.getInt2(fragment.context, "networkId"));
        assertEquals("Home", fragment.finalSsid);
    }

    @Test
    public void disconnectFromARestoredOnlineState() throws Exception {
        fragment.onScanResult(ApiResult.Success, WifiScanResult.PRIVATE_WIFI);
        controller.recreate();
        fragment = (ConnectionFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("Close Wi-Fi", label());
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Home\"";
        int networkId = wifiManager.addNetwork(saved);
        PreferenceUtils.putInt(fragment.context, "networkId", networkId);

        fragment.connectButton.performClick();
        assertEquals("Disconnecting Wi-Fi…", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.disconnecting);
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        waitForToast("You are offline");
        assertEquals("Connect", label());
        assertFalse(fragment.disconnecting);
    }

    @Test
    public void theWatchFindsTheCarrierAndTheFinalSsidCheckRaisesTheDialogUntilAReconnect() throws Exception {
        watch("{\"CarrierNet\":{\"portalType\":\"AccountPortal\",\"providerId\":1,\"priority\":5}}");
        scan(ShadowScanResult.newInstance("CarrierNet", "00:11:22:33:44:55", "[ESS]", -60, 2412));
        assertEquals("CarrierNet", fragment.carrierSsid);

        fragment.finalSsid = "CarrierNet";
        fragment.onScanResult(ApiResult.Success, WifiScanResult.CARRIER_WIFI);
        drop();
        assertEquals(1, TestSupport.dialogsSaying("Disconnected from CarrierNet"));
        assertEquals("Connect", label());

        reconnect("CarrierNet");
        assertEquals("Wi-Fi reconnected", ShadowToast.getTextOfLatestToast());
        assertEquals("Close Wi-Fi", label());
    }

    @Test
    public void aPrivateSessionIsRestoredOnlyOnTheSameNetwork() throws Exception {
        watch("{}");
        fragment.finalSsid = "Home";
        fragment.onScanResult(ApiResult.Success, WifiScanResult.PRIVATE_WIFI);
        drop();
        reconnect("Other");
        assertEquals("Connect", label());

        fragment.onScanResult(ApiResult.Success, WifiScanResult.PRIVATE_WIFI);
        drop();
        reconnect("Home");
        assertEquals("Close Wi-Fi", label());
    }

    @Test
    public void scanRanksCarriersByPriorityThenSignalAndNotifiesTheBest() throws Exception {
        DeviceState deviceState = watch("{\"Low\":{\"priority\":1},\"High\":{\"priority\":5}}");
        DeviceState.setConfig(new ConfigData());
        scan(ShadowScanResult.newInstance("High", "00:00:00:00:00:02", "[ESS]", -80, 2412),
                ShadowScanResult.newInstance("High", "00:00:00:00:00:03", "[ESS]", -50, 2437),
                ShadowScanResult.newInstance("Low", "00:00:00:00:00:01", "[ESS]", -40, 2412));
        TestSupport.idleUntil(() -> deviceState.bestEntries != null);
        assertEquals("High", deviceState.getSsidAt(0));
        assertEquals("00:00:00:00:00:03", deviceState.getBssidAt(0));
        assertEquals("Low", deviceState.getSsidAt(1));
        assertEquals(-50, deviceState.carrierResults.get(0).level);
        // the last carrier found was Low; the availability notification then names the best first
        TestSupport.idleUntil(() -> "High".equals(fragment.carrierSsid));
        assertEquals("High", fragment.carrierSsid);
        assertEquals(ScanAvailability.AvailableCarrier, SDKManager.getState());
    }

    @Test
    public void aFailedPrivateAttemptFallsBackToTheCarrierOrShowsNotFoundOnce() throws Exception {
        fragment.carrierSsid = "CarrierNet";
        fragment.onScanResult(ApiResult.Failed, WifiScanResult.PRIVATE_WIFI);
        TestSupport.idle(1850);
        assertEquals(WifiScanResult.CARRIER_WIFI, fragment.onlineType);
        assertEquals("CarrierNet", fragment.finalSsid);
        waitForToast("Please register first");

        fragment.carrierSsid = null;
        fragment.onScanResult(ApiResult.Failed, WifiScanResult.PRIVATE_WIFI);
        fragment.onScanResult(ApiResult.Failed, WifiScanResult.PRIVATE_WIFI);
        assertEquals(1, TestSupport.dialogsSaying("No available Wi-Fi found"));
    }

    @Test
    public void aNetworkFailureToastsAndARepeatedTapStartsNothing() {
        fragment.onScanResult(ApiResult.CommunicateNetworkFailed, WifiScanResult.PRIVATE_WIFI);
        assertEquals("Network error while going online", ShadowToast.getTextOfLatestToast());

        fragment.connectButton.performClick();
        fragment.connectButton.performClick();
        assertEquals("Connecting to Wi-Fi…", ShadowToast.getTextOfLatestToast());
        // the started screens come back latest first: one auth screen, then the locating screen
        assertEquals(WifiAuthInfoActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
