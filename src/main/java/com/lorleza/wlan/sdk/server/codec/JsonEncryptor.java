/*
 * Builds the SDK's request JSON and turns it into the bodies sent to the server. newRequest stamps
 * every request with its command, uuid, app key and package name. buildLoginParam adds the session
 * key in Base64 and returns plain JSON, while the static encrypt ciphers a request with the
 * session key and wraps it under ConfigKeys.DATA. getSessionKey and saveKey share one static key
 * under the class lock, so the key that buildLoginParam sent is the one encrypt uses until saveKey
 * replaces it.
 */
package com.lorleza.wlan.sdk.server.codec;

import android.util.Base64;

import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.crypto.CryptoUtil;
import com.lorleza.wlan.sdk.scan.SDKManager;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the SDK's request bodies and ciphers them with AES. The session key is made on the first
 * request and replaced by the one the server hands back at login.
 */
public class JsonEncryptor {
    /**
     * Made lazily by getInstance and holds no state of its own; the key lives in sessionKey.
     */
    private static JsonEncryptor instance = null;
    /**
     * Shared by every static cipher method; null until getSessionKey first runs or saveKey sets
     * it.
     */
    private static SecretKey sessionKey = null;

    private JsonEncryptor() {
    }

    public static synchronized JsonEncryptor getInstance() {
        if (instance == null) {
            instance = new JsonEncryptor();
        }
        return instance;
    }

    /**
     * Creates the key on first use with CryptoUtil.randomKey(16); being synchronized, two threads
     * that ask first get the same key.
     */
    public static synchronized SecretKey getSessionKey() {
        if (sessionKey == null) {
            sessionKey = CryptoUtil.randomKey(16);
        }
        return sessionKey;
    }

    public static synchronized void saveKey(String key) {
        // Takes the string's bytes in the platform charset as the raw AES key, so a 16-character
        // ASCII string gives 16 bytes, an AES-128 key.
        sessionKey = new SecretKeySpec(key.getBytes(), "AES");
    }

    private static String cipherText(byte[] data, SecretKey key) throws GeneralSecurityException {
        // NO_WRAP keeps the Base64 on one line, so the text goes into a JSON string without line
        // breaks.
        return Base64.encodeToString(CryptoUtil.encrypt(data, key), Base64.NO_WRAP);
    }

    /** One key whose value is the ciphered data, the form the server also answers in. */
    private static String wrap(String cipherText) {
        JSONObject body = new JSONObject();
        // A JSONException here is only printed, and the body is then returned without the data
        // key.
        try {
            body.put(ConfigKeys.DATA, cipherText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /** A request with its command and the app's identity. */
    public final JSONObject newRequest(String command) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("command", command);
        request.put(ConfigKeys.uuidKey, SDKManager.getUuid());
        request.put(ConfigKeys.appKeyName, SDKManager.getAppKey());
        request.put(ConfigKeys.packageKey, SDKManager.getPackageName());
        return request;
    }

    /** The login request; it hands the server the session key that its answer is ciphered with. */
    public final String buildLoginParam(int loginType, boolean standard) throws JSONException {
        JSONObject request = newRequest(ConfigKeys.loginTag);
        request.put("loginType", loginType);
        request.put("standard", standard);
        // getEncoded gives the raw key bytes, so the server receives the same key that encrypt
        // uses; this call also creates the key if none exists yet.
        request.put(ConfigKeys.ENCRYPTION_KEY, Base64.encodeToString(getSessionKey().getEncoded(), Base64.NO_WRAP));
        return request.toString();
    }

    /** The request for the guide config. */
    public final String buildConfigRequest() throws JSONException, GeneralSecurityException {
        return encrypt(newRequest(ConfigKeys.CONFIG));
    }

    public static String encrypt(JSONObject json) throws GeneralSecurityException {
        // Reads the session key at call time, so requests built after saveKey are ciphered with
        // the server's key.
        return wrap(cipherText(json.toString().getBytes(), getSessionKey()));
    }

    /** A record ciphered with the given key, as it is cached until it can be sent. */
    public final String encrypt(JSONObject json, String key) throws GeneralSecurityException {
        // Unlike the static encrypt, the result is bare Base64 with no data wrapper, and the key
        // comes from the string's bytes as in saveKey.
        return cipherText(json.toString().getBytes(), new SecretKeySpec(key.getBytes(), "AES"));
    }

    /** A cached record with its digest. */
    public static String buildSignedBody(String resultJson) throws JSONException, GeneralSecurityException {
        JSONObject body = new JSONObject();
        body.put(ConfigKeys.DATA, resultJson);
        // The sign is computed over exactly the string stored under data, with the algorithm named
        // by ConfigKeys.hashAlgorithm.
        body.put("sign", CryptoUtil.digest(resultJson.getBytes(), ConfigKeys.hashAlgorithm));
        return body.toString();
    }

    /** The data ciphered with a fresh key, which travels ciphered with the fixed key. */
    public static String encryptWithKey(String json, SecretKey fixedKey, SecretKey key) throws JSONException,
            GeneralSecurityException {
        JSONObject body = new JSONObject();
        // The data is ciphered with key, and key itself is ciphered with fixedKey, so a reader
        // holding fixedKey first recovers key from ENCRYPTION_KEY and then the data.
        body.put(ConfigKeys.DATA, cipherText(json.getBytes(), key));
        body.put(ConfigKeys.ENCRYPTION_KEY, cipherText(key.getEncoded(), fixedKey));
        return body.toString();
    }
}
