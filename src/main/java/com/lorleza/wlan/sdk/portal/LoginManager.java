/*
 * Loads the guide config from the FileStore entry "guideConfig" when the singleton is built, and
 * applies it again whenever saveGuideConfig stores a new one, splitting its SSIDs into
 * DeviceState's carrier and commerce priority maps. The portalType of each SSID's entry picks the
 * handler: AccountPortal and TokenPortal map to a handler singleton, and anything else maps to
 * none. With no handler, login and logout return ApiResult.Failed and the status text is empty.
 * login() reads the first stored account pair and passes it to the handler of the network the
 * device is on.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.session.SdkUtils;
import com.lorleza.wlan.sdk.storage.FileStore;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the portal handler of a network from the guide config and logs in and out through it. The
 * guide config names, per SSID, its portal type, provider id and priority; a commerce network is
 * marked as such.
 */
public class LoginManager {
    private static final String GUIDE_FILE = "guideConfig";
    private static LoginManager instance = null;

    /** The page a login first asks for; an answer that names a probe host means already online. */
    public static String probeUrl = "http://probe.service.example/";
    public static String[] probeHosts = {"probe.service.example"};

    public FileStore settings = null;
    /**
     * Starts empty, so every lookup before a valid config finds no entry and falls back to
     * NoPortal and provider 0.
     */
    private JSONObject guide = new JSONObject();

    private LoginManager() {
        settings = FileStore.getInstance();
        // A null entry, when nothing has been saved yet, leaves the empty guide in place.
        applyGuideConfig(settings.getString(GUIDE_FILE));
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The one timeout, in milliseconds, covers both connecting and socket reads; with
     * followRedirects false the client hands 3xx answers to the caller instead of following them.
     */
    public final HttpClient createHttpClient(int timeout, boolean followRedirects) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        params.setParameter(ClientPNames.HANDLE_REDIRECTS, followRedirects);
        return new DefaultHttpClient(params);
    }

    public final void saveGuideConfig(String data) {
        // Stored before parsing, so text that fails to parse is still saved; the current guide
        // stays in effect now, but after a restart that text leaves the guide empty.
        settings.putString(GUIDE_FILE, data);
        applyGuideConfig(data);
    }

    /** Keeps the config and hands the priorities of its networks to DeviceState. */
    private void applyGuideConfig(String data) {
        if (data == null) {
            return;
        }
        try {
            guide = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the old guide and DeviceState's priority maps are left as they
            // were.
            return;
        }
        DeviceState deviceState = DeviceState.getInstance();
        // Both maps are cleared before refilling, so an SSID dropped from the config loses its
        // priority.
        deviceState.carrierPriorities.clear();
        deviceState.commercePriorities.clear();
        Iterator<?> ssids = guide.keys();
        while (ssids.hasNext()) {
            String ssid = (String) ssids.next();
            JSONObject entry = guide.optJSONObject(ssid);
            // Non-object entries are skipped; an entry without the commerce flag counts as carrier
            // and a missing priority reads 0, e.g. {"commerce":true} puts its SSID in
            // commercePriorities with priority 0.
            if (entry != null) {
                (entry.optBoolean("commerce") ? deviceState.commercePriorities : deviceState.carrierPriorities)
                        .put(ssid, entry.optInt(ConfigKeys.PRIORITY_KEY));
            }
        }
    }

    private JSONObject entry(String ssid) {
        return ssid == null ? null : guide.optJSONObject(ssid);
    }

    /** NoPortal for a network the guide config doesn't name. */
    public static PortalType getPortalType(String ssid) {
        JSONObject entry = getInstance().entry(ssid);
        try {
            // A null entry throws NullPointerException, a missing key makes getString throw, and
            // an unknown name makes valueOf throw; the catch turns all three into NoPortal.
            return PortalType.valueOf(entry.getString("portalType"));
        } catch (Exception e) {
            return PortalType.NoPortal;
        }
    }

    public final int getProviderId(String ssid) {
        JSONObject entry = entry(ssid);
        return entry == null ? 0 : entry.optInt("providerId");
    }

    public final HashMap<String, String> getAuthParams(String ssid) {
        JSONObject entry = entry(ssid);
        return entry == null ? new HashMap<String, String>() : SdkUtils.jsonToMap(entry);
    }

    /** An account portal logs in with an account, a token portal with the device's token. */
    private static LoginHandler handlerFor(String ssid) {
        // NoPortal and any portal type not listed here fall to default and get no handler.
        switch (getPortalType(ssid)) {
        case AccountPortal:
            return QuickAuthPortal.getInstance();
        case TokenPortal:
            return GotowifiAuthPortal.getInstance();
        default:
            return null;
        }
    }

    public final String getStatusText(String ssid) {
        LoginHandler handler = handlerFor(ssid);
        return handler == null ? "" : handler.getStatusText();
    }

    /** Logs in to the current network with the account the server handed over, if any. */
    public final ApiResult login(LoginType loginType) {
        // Always the network the device is on now.
        LoginHandler handler = handlerFor(DeviceState.getInstance().getSsid());
        if (handler == null) {
            return ApiResult.Failed;
        }
        String account = "";
        String password = "";
        try {
            // Only the first key the iterator yields is used; with no stored accounts or bad JSON,
            // the handler gets empty strings for account and password.
            JSONObject accounts = new JSONObject(settings.getString(ConfigKeys.ACCOUNTS));
            Iterator<?> names = accounts.keys();
            if (names.hasNext()) {
                account = (String) names.next();
                password = accounts.optString(account);
            }
        } catch (Exception e) {
            // no account stored
        }
        return handler.loginWithAccount(account, password, loginType);
    }

    /** Logs out of the current network at its portal. */
    public static ApiResult logoutCurrent() {
        LoginHandler handler = handlerFor(DeviceState.getInstance().getSsid());
        return handler == null ? ApiResult.Failed : handler.logoutCurrent();
    }

    /** Logs out of the network through the server. */
    public static ApiResult logoutBySsid(String ssid) {
        // The handler is chosen by the given SSID, which need not be the network the device is on.
        LoginHandler handler = handlerFor(ssid);
        return handler == null ? ApiResult.Failed : handler.logoutBySsid(ssid);
    }
}
