/*
 * Posts encrypted JSON requests to a remote server and turns each reply's numeric result code into
 * an ApiResult. login() posts an auth parameter and stores the returned session key and server
 * URL; it may follow one redirect to a different URL. The other public calls first run
 * ensureSession, then post to serverUrl plus a decoded path. Every reply goes through sendMessage,
 * which Base64-decodes and decrypts the outer JSON's first field and parses it as JSON. loggedIn
 * and serverUrl are shared state on the singleton; any failure other than a socket timeout clears
 * loggedIn, so the next call logs in again.
 */
package com.lorleza.wlan.sdk.server;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.crypto.CryptoUtil;
import com.lorleza.wlan.sdk.identity.DeviceIdentity;
import com.lorleza.wlan.sdk.portal.LoginManager;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.scan.SDKManager;
import com.lorleza.wlan.sdk.server.codec.JsonEncryptor;
import com.lorleza.wlan.sdk.session.ResultType;
import com.lorleza.wlan.sdk.session.SdkUtils;
import com.lorleza.wlan.sdk.storage.FileStore;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.SecretKey;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Fallback server base URL, used by login when no stored URL of at least 10 characters exists,
     * and by checkInternetAccess when no URL is known at all.
     */
    private static final byte[] baseUrl = {};
    private static final byte[] reservedBytes = {};
    private static final byte[] authPath = {};
    private static final byte[] heartbeatCodeOne = {};
    private static final byte[] heartbeatCodeTwo = {};
    private static final byte[] guideConfigPath = {};
    private static final byte[] accountPath = {};
    private static final byte[] logoutRequestPath = {};
    private static final byte[] loginResultTag = {};
    private static final byte[] logoutResultTag = {};
    private static final byte[] forceLogoutPath = {};
    private static final byte[] genericResultTag = {};
    private static final byte[] uploadPath = {};
    private static final byte[] qadPath = {};
    private static final byte[] apErrorResultTag = {};
    private static final byte[] notificationCodeOne = {};
    private static final byte[] notificationCodeTwo = {};
    public static final byte[] emptyBytes = {};
    public static final byte[][] successMarkers = {};
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built client.
     */
    private static volatile ApiClient instance = null;
    private FileStore storage = null;
    private JsonEncryptor requestFactory = null;
    private HttpClient httpClient = null;
    /**
     * Base URL for all calls after login; set from the login reply, or loaded from storage by
     * ensureSession when still null.
     */
    private String serverUrl = null;
    /**
     * Set only by a successful login; cleared by any non-timeout exception in the request methods,
     * which forces a fresh login on the next ensureSession.
     */
    private boolean loggedIn = false;

    /**
     * One shared HttpClient with 15 second connect and socket timeouts serves every POST;
     * checkInternetAccess builds its own client instead.
     */
    private ApiClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        httpClient = new DefaultHttpClient(params);
        storage = FileStore.getInstance();
        requestFactory = JsonEncryptor.getInstance();
    }

    /**
     * The server sends the result code as a string, so a missing or non-numeric code throws and
     * lands in the callers' generic catch, which clears loggedIn.
     */
    private static int getResultCode(JSONObject json)
            throws JSONException {
        return Integer.parseInt(json.getString(ConfigKeys.RESULT_CODE));
    }
    
    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the second check inside the lock stops two threads from both constructing.
     */
    public static ApiClient getInstance() {
        if (instance == null)
            synchronized (ApiClient.class) {
                if (instance == null)
                    instance = new ApiClient();
            }
        return instance;
    }

    // Posts to the given URL, decrypting the reply with the current session key
    private JSONObject postWithSessionKey(final String url, final String bodyText) throws Exception {
        return sendMessage(url, bodyText, JsonEncryptor.getSessionKey());
    }

    /**
     * Joins base and path by plain concatenation, so the path must carry any separator it needs.
     */
    private JSONObject postToPath(final String serverUrl, final String path, final String bodyText) throws Exception {
        return postWithSessionKey(serverUrl + path, bodyText);
    }

    /**
     * Shared transport for every POST; the caller chooses the key used to decrypt the reply, which
     * lets reportResult and uploadRecords use a key other than the session key.
     */
    private JSONObject sendMessage(final String url, final String bodyText, final SecretKey secretKey) throws Exception {
        final HttpPost httpPost = new HttpPost(url);
        final StringEntity entity = new StringEntity(bodyText);
        entity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
        httpPost.setEntity(entity);
        final HttpResponse httpResponse = httpClient.execute(httpPost);
        // The body is read with a 10 second limit on top of the client's 15 second socket timeout.
        final String responseText = SdkUtils.readStreamWithTimeout(
                httpResponse.getEntity().getContent(), 10000L);
        final JSONObject outer = new JSONObject(responseText);
        // The reply is a wrapper object, and only the value of its first key is used as the Base64
        // ciphertext; any other keys are ignored.
        final String valueField = outer.getString(
                outer.keys().next().toString());
        // Decrypted bytes are turned into a String with the platform default charset and then
        // parsed, so a wrong key or bad padding ends up as an exception in the caller.
        return new JSONObject(new String(CryptoUtil.decrypt(
                CryptoUtil.decodeBase64(valueField), secretKey)));
    }

    /**
     * The result of login is ignored here; it returns false only when no server URL can be found
     * in the field or in storage. After a failed login it can still return true with a stored or
     * earlier URL.
     */
    private boolean ensureSession() {
        // Login type 2 with standard set is the request this client makes for itself when no
        // session is active.
        if (!loggedIn)
            login(2, true);
        if (serverUrl == null) {
            serverUrl = storage.getString(ConfigKeys.SERVER_URL);
            if (serverUrl == null)
                return false;
        }
        return true;
    }

    public final ApiResult heartbeat(int heartbeatType) {
        if (!ensureSession())
            return ApiResult.Failed;
        String path = "";
        // Types 1 and 2 pick the endpoint; any other value leaves the path blank, so the post goes
        // to serverUrl itself.
        switch (heartbeatType) {
            case 1:
                path = CryptoUtil.decode(heartbeatCodeOne);
                break;
            case 2:
                path = CryptoUtil.decode(heartbeatCodeTwo);
                break;
        }
        try {
            String url = serverUrl;
            String sessionId = null;
            // Without an active session the session field is sent as an empty string. The login
            // count and duration lookups then receive null.
            if (DeviceState.getInstance().hasSession()) {
                sessionId = DeviceState.getInstance().getSessionId();
            }
            JSONObject unencryptedBody = requestFactory.newRequest(
                    CryptoUtil.decode(new byte[]{}));
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    sessionId == null ? "" : sessionId);
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    DeviceIdentity.getInstance().loginCountText(sessionId));
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    DeviceIdentity.getInstance().loginDurationText(sessionId));

            // The body is encrypted by JsonEncryptor.encrypt and the reply is decrypted with the
            // session key saved by login.
            final JSONObject response = postToPath(url, path,
                    JsonEncryptor.encrypt(unencryptedBody));

            switch (getResultCode(response)) {
                case 0:
                    return ApiResult.Success;
                default:
                    return ApiResult.Failed;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            loggedIn = false;
            e.printStackTrace();
        }
        return ApiResult.Failed;
    }

    /**
     * Returns at once when already logged in, so a second call does not rotate the key. Otherwise
     * it may make up to two auth posts; the counter also decides between RedirectFailed and Failed
     * at the end.
     */
    public final ApiResult login(int loginType, boolean standard) {
        if (loggedIn)
            return ApiResult.Success;
        int attempts = 2;
        try {
            // The auth parameter is built once and posted again unchanged if the server redirects.
            String encryptedAuth = requestFactory.buildLoginParam(
                    loginType, standard);
            String targetUrl = storage.getString(ConfigKeys.SERVER_URL);
            // Check preferred URL first - use if valid length, otherwise use default
            if (targetUrl == null || targetUrl.length() < 10) {
                targetUrl = CryptoUtil.decode(baseUrl);
            }
            // Up to two attempts; a differing server URL in the reply is followed once
            for (; attempts > 0; attempts--) {
                final String authEndpoint = CryptoUtil.decode(authPath);
                final JSONObject response = postToPath(targetUrl, authEndpoint,
                        encryptedAuth);
                final int statusCode = getResultCode(response);
                switch (statusCode) {
                    case 0: {
                        // The key is saved before the URL checks, so a redirected or rejected
                        // reply still replaces the stored session key.
                        final String encryptionKey = response.getString(ConfigKeys.ENCRYPTION_KEY);
                        JsonEncryptor.saveKey(encryptionKey);
                        // Backslashes are stripped because the URL may arrive with escaped
                        // slashes. The field is assigned even when login later fails, so
                        // ensureSession will still find a non-null serverUrl.
                        serverUrl = response.getString(ConfigKeys.SERVER_URL).replace("\\", "");
                        // Optional server-pushed settings: every key under the boolean and integer
                        // sections is copied into SdkConfig as-is, overwriting existing values.
                        if (response.has(ConfigKeys.CONFIG)) {
                            final JSONObject nestedConfig = response.getJSONObject(ConfigKeys.CONFIG);
                            if (nestedConfig.has(ConfigKeys.BOOLEAN_CONFIG)) {
                                final JSONObject boolSettings = nestedConfig.getJSONObject(ConfigKeys.BOOLEAN_CONFIG);
                                final Iterator<String> keys = boolSettings.keys();
                                while (keys.hasNext()) {
                                    final String key = keys.next();
                                    SdkConfig.setBoolean(key, boolSettings.getBoolean(key));
                                }
                            }
                            if (nestedConfig.has(ConfigKeys.INT_CONFIG)) {
                                final JSONObject intSettings = nestedConfig.getJSONObject(ConfigKeys.INT_CONFIG);
                                final Iterator<String> keys = intSettings.keys();
                                while (keys.hasNext()) {
                                    final String key = keys.next();
                                    SdkConfig.setInt(key, intSettings.getInt(key));
                                }
                            }
                        }
                        // A key or URL of length 0 or 1 counts as invalid; the loop then retries
                        // with the same target.
                        if (encryptionKey.length() > 1 && serverUrl.length() > 1) {
                            // Success needs the server to confirm the URL that was contacted; the
                            // comparison ignores case.
                            if (targetUrl.equalsIgnoreCase(serverUrl)) {
                                // The URL is persisted only when it was reached by following a
                                // redirect (attempts below 2), so a first-try match leaves storage
                                // untouched.
                                if (attempts < 2)
                                    storage.putString(ConfigKeys.SERVER_URL, targetUrl);
                                if (response.has(ConfigKeys.EXTRA))
                                    storage.putString(ConfigKeys.EXTRA, response.getString(ConfigKeys.EXTRA));
                                loggedIn = true;
                                return ApiResult.Success;
                            }
                            // An invalid redirect URL is not followed, and the next attempt goes
                            // to the same target again.
                            if (SdkUtils.isValidUrl(serverUrl))
                                targetUrl = serverUrl;
                        }
                        break;
                    }
                    case 1:
                        return ApiResult.TokenMismatch;
                    case 2:
                        return ApiResult.NoLifetime;
                    case 4:
                        return ApiResult.AuthenticationFailed;
                    case 5:
                        return ApiResult.ServerRefused;
                    case 7:
                        return ApiResult.VerificationFailed;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on exceptions, on an exhausted loop, and after any non-returning path; only an
        // exhausted loop (attempts 0) reports RedirectFailed.
        loggedIn = false;
        return attempts == 0 ? ApiResult.RedirectFailed : ApiResult.Failed;
    }

    /**
     * Asks the server for credentials for the given network and stores them locally through
     * LoginManager.
     */
    public final ApiResult requestAccount(String ssid) {
        if (!ensureSession())
            return ApiResult.Failed;
        try {
            String url = serverUrl;
            String path = CryptoUtil.decode(accountPath);
            JSONObject unencryptedBody = requestFactory.newRequest(
                    CryptoUtil.decode(new byte[]{}));
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    ssid == null ? "" : ssid);
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    SDKManager.getListener());
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    SDKManager.getInstance().getCurrentAccount());
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}), SDKManager
                            .getInstance().extraInfo);

            final JSONObject response = postToPath(url, path,
                    JsonEncryptor.encrypt(unencryptedBody));

            switch (getResultCode(response)) {
                case 0: {
                    LoginManager loginManager = LoginManager.getInstance();
                    String accountData = response.getString(ConfigKeys.DATA);
                    try {
                        // The account payload is decrypted again inside the reply using CryptoUtil
                        // mode 4. It becomes a one-entry object mapping account name to password,
                        // and that replaces whatever was stored under ACCOUNTS.
                        JSONObject account = new JSONObject(CryptoUtil.decrypt(accountData, 4));
                        JSONObject storedAccount = new JSONObject();
                        storedAccount.put(account.getString(ConfigKeys.ACCOUNT), account.get(ConfigKeys.PASSWORD));
                        loginManager.settings.putString(ConfigKeys.ACCOUNTS, storedAccount.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return ApiResult.GetAccountFailed;
                    }
                    return ApiResult.Success;
                }
                case 4:
                    return ApiResult.AuthenticationFailed;
                // Result codes 3 and 6 both map to GetAccountFailed.
                case 3:
                    return ApiResult.GetAccountFailed;
                case 6:
                    return ApiResult.GetAccountFailed;
                case 8:
                    return ApiResult.BlacklistAp;
                default:
                    return ApiResult.Failed;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            loggedIn = false;
            e.printStackTrace();
        }
        return ApiResult.Failed;
    }

    public final ApiResult sendNotification(String ssid,
                                            int notificationType) {
        if (!ensureSession())
            return ApiResult.Failed;
        String path = "";

        // Types 1 and 2 choose the endpoint; any other value posts to serverUrl with no path
        // appended.
        switch (notificationType) {
            case 1:
                path = CryptoUtil.decode(notificationCodeOne);
                break;
            case 2:
                path = CryptoUtil.decode(notificationCodeTwo);
                break;
        }
        try {
            String url = serverUrl;
            JSONObject unencryptedBody = requestFactory.newRequest(CryptoUtil.decode(new byte[]{}));
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    ssid == null ? "" : ssid);
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    DeviceState.getInstance().getSsid());
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}), notificationType);

            // Only type 1 adds the portal status, portal type, blocked flag and record flag for
            // the network.
            if (notificationType == 1) {
                unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                        LoginManager.getInstance().getStatusText(
                                ssid));
                unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                        LoginManager.getInstance().getPortalType(
                                ssid));

                unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                        DeviceIdentity.getInstance().blockedText(ssid));
                unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                        DeviceIdentity.getInstance().hasRecordText(ssid));
            }
            final JSONObject responseJson = postToPath(url, path,
                    JsonEncryptor.encrypt(unencryptedBody));

            switch (getResultCode(responseJson)) {
                case 0:
                    return ApiResult.Success;
                default:
                    return ApiResult.Failed;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            loggedIn = false;
            e.printStackTrace();
        }
        return ApiResult.Failed;
    }

    public final ApiResult reportResult(String resultJson, ResultType resultType) {
        if (!ensureSession())
            return ApiResult.Failed;
        String path = null;
        try {
            if (resultType == ResultType.LoginResult)
                path = CryptoUtil.decode(loginResultTag);
            else if (resultType == ResultType.LogoutResult)
                path = CryptoUtil.decode(logoutResultTag);
            else if (resultType == ResultType.GenericResult)
                path = CryptoUtil.decode(genericResultTag);
            else if (resultType == ResultType.ApErrorResult)
                path = CryptoUtil.decode(apErrorResultTag);

            // Unlike the other calls, this posts a signed body built from the caller's JSON text
            // and decrypts the reply with a key from CryptoUtil.randomKey(11), not the session
            // key.
            final JSONObject response = sendMessage(serverUrl + path,
                    JsonEncryptor.buildSignedBody(resultJson),
                    CryptoUtil.randomKey(11));

            switch (getResultCode(response)) {
                case 0:
                    return ApiResult.Success;
                default:
                    return ApiResult.Failed;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            loggedIn = false;
            e.printStackTrace();
        }
        return ApiResult.Failed;
    }

    /**
     * The record list is serialized with toString, encrypted with CryptoUtil mode 7 into one
     * field, and the whole body is then encrypted with the fixed key instead of the session key.
     */
    public final ApiResult uploadRecords(ArrayList<JSONObject> records) {
        if (!ensureSession())
            return ApiResult.Failed;
        try {
            final String endpoint = CryptoUtil.decode(uploadPath);
            String fullUrl = serverUrl + endpoint;

            JSONObject requestBody = requestFactory.newRequest(
                    CryptoUtil.decode(new byte[]{}));

            requestBody.put(ConfigKeys.RECORDS,
                    CryptoUtil.encrypt(records.toString(), 7));

            String encryptedJson = JsonEncryptor.encryptWithKey(
                    requestBody.toString(), CryptoUtil.getFixedKey(),
                    CryptoUtil.randomKey(11));
            // A separate randomKey(11) call supplies the key for decrypting the reply; it is not
            // the one passed to encryptWithKey.
            SecretKey responseKey = CryptoUtil.randomKey(11);
            JSONObject response = sendMessage(fullUrl, encryptedJson,
                    responseKey);

            switch (getResultCode(response)) {
                case 0:
                    return ApiResult.Success;
                default:
                    return ApiResult.Failed;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            loggedIn = false;
            e.printStackTrace();
        }
        return ApiResult.Failed;
    }

    /**
     * On code 0 the DATA field is saved as the guide config, and the refresh state is reset to 0
     * so a pending refresh counts as done.
     */
    public final ApiResult refreshAccount() {
        if (!ensureSession())
            return ApiResult.Failed;
        try {
            final JSONObject response = postToPath(serverUrl,
                    CryptoUtil.decode(guideConfigPath), requestFactory.buildConfigRequest());
            final int code = getResultCode(response);
            switch (code) {
                case 0: {
                    LoginManager.getInstance()
                            .saveGuideConfig(response.getString(ConfigKeys.DATA));
                    storage.putInt(ConfigKeys.REFRESH_STATE, 0);
                    return ApiResult.Success;
                }
                default:
                    break;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            loggedIn = false;
            e.printStackTrace();
        }
        return ApiResult.Failed;
    }

    public final ApiResult requestLogout(String ssid) {
        if (!ensureSession())
            return ApiResult.Failed;
        try {
            String url = serverUrl;
            String path = CryptoUtil.decode(logoutRequestPath);
            JSONObject unencryptedBody = requestFactory.newRequest(
                    CryptoUtil.decode(new byte[]{}));
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    ssid == null ? "" : ssid);
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    DeviceIdentity.getInstance().loginCountText(ssid));
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    DeviceIdentity.getInstance().loginDurationText(ssid));
            // The current time in milliseconds is sent with the logout request.
            unencryptedBody.put(CryptoUtil.decode(new byte[]{}),
                    System.currentTimeMillis());

            final JSONObject response = postToPath(url, path,
                    JsonEncryptor.encrypt(unencryptedBody));

            switch (getResultCode(response)) {
                case 0:
                    return ApiResult.Success;
                default:
                    return ApiResult.Failed;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            loggedIn = false;
            e.printStackTrace();
        }
        return ApiResult.Failed;
    }

    /**
     * Sends records in the same mode 7 field format as uploadRecords but under the session key,
     * and reads matching entries back from the reply.
     */
    public final ApiResult queryQad(ArrayList<JSONObject> records) {
        if (!ensureSession())
            return ApiResult.Failed;
        try {
            String endpoint = CryptoUtil.decode(qadPath);
            String fullUrl = serverUrl + endpoint;

            JSONObject requestBody = requestFactory.newRequest(
                    CryptoUtil.decode(new byte[]{}));
            requestBody.put(ConfigKeys.RECORDS,
                    CryptoUtil.encrypt(records.toString(), 7));

            String encryptedJson = JsonEncryptor.encrypt(requestBody);
            JSONObject responseObj = postWithSessionKey(fullUrl, encryptedJson);
            ArrayList<JSONObject> resultList = new ArrayList<JSONObject>();
            switch (getResultCode(responseObj)) {
                case 0: {
                    // Code 0 without a RECORDS field is Failed. A present but empty RECORDS value
                    // is Success and leaves the previous qadList in place.
                    if (responseObj.has(ConfigKeys.RECORDS)) {
                        String encryptedResult = responseObj.get(
                                ConfigKeys.RECORDS).toString();
                        if (encryptedResult != null
                                && encryptedResult.length() > 0) {
                            // Decrypt and parse each result item
                            String decrypted = CryptoUtil.decrypt(encryptedResult, 7);
                            JSONArray jsonArray = new JSONArray(decrypted);
                            for (int idx = 0; idx < jsonArray.length(); idx++) {
                                JSONObject item = jsonArray.getJSONObject(idx);
                                resultList.add(item);
                            }
                            // Store the results
                            DeviceState.getInstance().qadList = resultList;
                        }
                        return ApiResult.Success;
                    }
                    return ApiResult.Failed;
                }
                default:
                    return ApiResult.Failed;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            loggedIn = false;
            e.printStackTrace();
        }
        return ApiResult.Failed;
    }

    /**
     * The identifier is sent as an empty string when null, together with the current time in
     * milliseconds.
     */
    public final ApiResult logoutForcibly(String identifier) {
        if (!ensureSession())
            return ApiResult.Failed;
        try {
            String url = serverUrl;
            String endpoint = CryptoUtil.decode(forceLogoutPath);

            JSONObject requestBody = requestFactory.newRequest(
                    CryptoUtil.decode(new byte[]{}));
            requestBody.put(CryptoUtil.decode(new byte[]{}),
                    identifier == null ? "" : identifier);
            requestBody.put(CryptoUtil.decode(new byte[]{}),
                    System.currentTimeMillis());

            String encryptedJson = JsonEncryptor.encrypt(requestBody);
            JSONObject responseJson = postToPath(url, endpoint,
                    encryptedJson);

            switch (getResultCode(responseJson)) {
                case 0:
                    return ApiResult.Success;
                default:
                    return ApiResult.Failed;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            loggedIn = false;
            e.printStackTrace();
        }
        return ApiResult.Failed;
    }

    /**
     * Uses the known server URL, then the stored one, then the built-in base URL. It does not call
     * ensureSession and never changes loggedIn.
     */
    public final boolean checkInternetAccess() {
        String serverUrl = this.serverUrl;
        if (serverUrl == null) {
            serverUrl = storage.getString(ConfigKeys.SERVER_URL);
        }
        boolean hasAccess = false;
        try {
            String checkUrl = serverUrl == null ? CryptoUtil.decode(baseUrl) : serverUrl;
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            // A separate client with 10 second timeouts is used so this probe does not use the
            // shared client or its 15 second limits.
            DefaultHttpClient client = new DefaultHttpClient(params);
            String responseText = SdkUtils.readStreamWithTimeout(
                    client
                            .execute(new HttpGet(checkUrl + "/" + ConfigKeys.CHECK_PATH))
                            .getEntity().getContent(),
                    10000L);
            client.getConnectionManager().shutdown();
            byte[][] markers = successMarkers;
            int count = markers.length;
            hasAccess = false;
            // Access counts as present when the response contains any decoded marker; the loop
            // keeps going after a match without changing the result.
            for (int idx = 0; idx < count; idx++) {
                if (responseText.contains(CryptoUtil.decode(markers[idx]))) {
                    hasAccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasAccess;
    }

}
