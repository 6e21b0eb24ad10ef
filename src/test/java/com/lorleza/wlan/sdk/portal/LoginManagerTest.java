/*
 * Runs LoginManager.login against a local HttpServer that answers every path with the status code,
 * Location header and body the test sets, and records each request URI. setUp points
 * LoginManager's probe URL and probe hosts at this server, saves a guide config that maps three
 * SSIDs to portal types with provider ids and priorities, and stores one account. joinWifi then
 * makes WifiManager report a chosen SSID, so login picks that SSID's handler; the request list
 * shows which steps reached the network.
 */
package com.lorleza.wlan.sdk.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The portal part of login: LoginManager picks the handler from the guide config; a local probe. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer probe;
    private String base;
    /**
     * volatile so values set on the test thread are seen by the server thread; each test must set
     * code and body before any login, since the handler calls getBytes on body.
     */
    private volatile int code;
    private volatile String location;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.watchingSdk();

        // Port 0 lets the OS choose a free port; base is built from the port actually bound.
        probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        probe.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            if (location != null) {
                exchange.getResponseHeaders().add("Location", location);
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        probe.start();
        base = "http://127.0.0.1:" + probe.getAddress().getPort();
        // Static fields, so every login in the test probes this server.
        LoginManager.probeUrl = base + "/generate";
        // A probe body that names this host, as in the first test, is read as being online.
        LoginManager.probeHosts = new String[] {"probe.test.local"};

        // Each SSID's priority and commerce flag reach DeviceState: Acct's 5 lands in
        // carrierPriorities and Token's 2, being commerce, in commercePriorities.
        LoginManager.getInstance().saveGuideConfig("{\"Acct\":{\"portalType\":\"AccountPortal\",\"providerId\":3,"
                + "\"priority\":5},\"Token\":{\"portalType\":\"TokenPortal\",\"providerId\":4,\"priority\":2,"
                + "\"commerce\":true},\"Open\":{\"portalType\":\"NoPortal\",\"providerId\":1,\"priority\":1}}");
        FileStore.getInstance().putString(ConfigKeys.ACCOUNTS, "{\"guest\":\"secret\"}");
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once.
        probe.stop(0);
    }

    private static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Only the SSID is set; the other WifiInfo fields keep their defaults.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void loginUsesTheGuideConfigsHandlerAndItsAnswerOnlineMeansAlreadyLogin() throws Exception {
        DeviceState state = DeviceState.getInstance();
        assertEquals(Integer.valueOf(5), state.carrierPriorities.get("Acct"));
        assertEquals(Integer.valueOf(2), state.commercePriorities.get("Token"));
        code = 200;
        body = "<html>Success from probe.test.local</html>";

        joinWifi("Acct");
        // A 200 answer whose body contains the probe host ends login as AlreadyLogin.
        assertEquals(ApiResult.AlreadyLogin, LoginManager.getInstance().login(LoginType.NormalType));
        // The stored account went to the account portal (joinParams' separators are blank).
        assertTrue(LoginManager.getInstance().getStatusText("Acct").contains("userIdguest"));
        assertEquals("AccountPortal", LoginManager.getInstance().getAuthParams("Acct").get("portalType"));
        // Logout at the portal: no portal host was learnt (no form step ran), so its request has no
        // host; through the server: the server URL is blank. Both fail.
        assertEquals(ApiResult.Failed, LoginManager.logoutCurrent());
        assertEquals(ApiResult.Failed, LoginManager.logoutBySsid("Acct"));

        joinWifi("Token");
        assertEquals(ApiResult.AlreadyLogin, LoginManager.getInstance().login(LoginType.TokenType));
        // Its logout ciphers with the mode cipher, whose key table is blank.
        assertEquals(ApiResult.Failed, LoginManager.logoutCurrent());
        // Two requests, one probe per login; neither logout reached this server.
        assertEquals(2, requests.size());

        joinWifi("Open");
        // The NoPortal SSID fails with no status text, and the count staying at 2 shows it sent no
        // probe.
        assertEquals(ApiResult.Failed, LoginManager.getInstance().login(LoginType.NormalType));
        assertEquals("", LoginManager.getInstance().getStatusText("Open"));
        assertEquals(2, requests.size());
    }

    @Test
    public void redirectedProbeStopsAtEachHandlersFormStep() throws Exception {
        code = 302;
        // A 302 to a portal URL that carries the user IP, AC IP and AC name as query parameters.
        location = base + "/portal?wlanuserip=10.0.0.2&wlanacip=10.0.0.1&wlanacname=ac";
        body = "";

        // QuickAuthPortal: the blank pattern matches nothing of the URL and has no group 3.
        joinWifi("Acct");
        assertEquals(ApiResult.Failed, LoginManager.getInstance().login(LoginType.NormalType));
        // GotowifiAuthPortal: the form's cipher reads the blank key table.
        joinWifi("Token");
        assertEquals(ApiResult.Failed, LoginManager.getInstance().login(LoginType.TokenType));
        // Neither followed the redirect nor sent a form: only the two probes came.
        assertEquals(2, requests.size());
        // Entry 1 is the second login's probe, so the /portal target was never requested.
        assertTrue(requests.get(1).startsWith("/generate"));
    }
}
