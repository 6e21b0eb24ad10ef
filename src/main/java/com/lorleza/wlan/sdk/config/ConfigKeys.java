/*
 * Central table of string constants that name JSON fields, stored settings and result tags, plus
 * byte-array names of cached report files and one timeout. The aliases at the end are assigned
 * from base constants, so each alias always carries its base's exact text, and editing a base
 * changes its alias too. Some unrelated base constants also share text: CONFIG and configKey are
 * both "config", and ACCOUNT with accountKey, PASSWORD with passwordKey and EXTRA with extraKey
 * match the same way, so either name addresses the same JSON field.
 */
package com.lorleza.wlan.sdk.config;

/**
 * Keys of the SDK's JSON messages, stored settings and report files. A key that is written under
 * one name and read under another holds one value.
 */
public final class ConfigKeys {

    // File names of the cached reports; hidden values, left blank.
    public static final byte[] loginPrefix = {};
    public static final byte[] logoutPrefix = {};
    public static final byte[] genericPrefix = {};
    public static final byte[] apErrorPrefix = {};
    public static final byte[] reportCacheKey = {};
    public static final byte[] needCheckKey = {};

    /** Connection and socket timeout of the portal clients, in ms. */
    public static final int HTTP_TIMEOUT = 15000;

    // Server answers
    public static final String RESULT_CODE = "resultCode";
    public static final String SERVER_URL = "serverUrl";
    public static final String ENCRYPTION_KEY = "encryptionKey";
    public static final String CONFIG = "config";
    public static final String BOOLEAN_CONFIG = "booleanConfig";
    public static final String INT_CONFIG = "intConfig";
    public static final String EXTRA = "extra";
    public static final String DATA = "data";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String ACCOUNTS = "accounts";
    public static final String RECORDS = "records";
    public static final String REFRESH_STATE = "refreshState";
    public static final String CHECK_PATH = "check";
    /**
     * A MessageDigest algorithm name; given to CryptoUtil.digest, it yields a 20-byte SHA-1
     * digest.
     */
    public static final String hashAlgorithm = "SHA-1";

    // Device details
    public static final String subscriberIdKey = "subscriberId";
    public static final String deviceIdKey = "deviceId";
    public static final String deviceModelKey = "deviceModel";
    public static final String osVersionKey = "osVersion";
    public static final String sdkVersionKey = "sdkVersion";
    public static final String manufacturerKey = "manufacturer";
    public static final String networkTypeKey = "networkType";
    public static final String locationKey = "location";

    // Ranking of entries
    public static final String PRIORITY_KEY = "priority";
    public static final String TIME_KEY = "time";

    // applyConfig and register
    public static final String useCacheKey = "useCache";
    public static final String autoReconnectKey = "autoReconnect";
    /**
     * Same text as CONFIG above, so both constants name one field.
     */
    public static final String configKey = "config";
    public static final String contextKey = "context";
    public static final String listenerKey = "listener";
    public static final String appKeyName = "appKey";
    public static final String notifierKey = "notifier";
    public static final String initializedKey = "initialized";
    public static final String extraInfoKey = "extraInfo";
    public static final String uuidKey = "uuid";
    public static final String packageKey = "package";
    public static final String sessionKey = "session";
    public static final String deviceStateKey = "deviceState";

    // Notifications
    public static final String statusKey = "status";
    /**
     * Also exposed as KEY_NETWORKS below and as SdkConstants.KEY_SSID_LIST.
     */
    public static final String ssidListKey = "ssidList";

    // Result records
    public static final String registerTag = "register";
    public static final String loginTag = "login";
    public static final String logoutTag = "logout";

    // login and logout parameters
    public static final String autoAttachKey = "autoAttach";
    public static final String forceCheckKey = "forceCheck";
    public static final String countKey = "count";
    public static final String durationKey = "duration";
    public static final String nameKey = "name";
    /**
     * Same text as PASSWORD, just as accountKey matches ACCOUNT.
     */
    public static final String passwordKey = "password";
    public static final String accountKey = "account";
    public static final String bssidKey = "bssid";
    /**
     * Reused as SdkConstants.KEY_SSID.
     */
    public static final String ssidKey = "ssid";
    public static final String securityKey = "security";
    /**
     * Same text as EXTRA above.
     */
    public static final String extraKey = "extra";
    public static final String delayKey = "delay";
    public static final String blockedKey = "blocked";
    public static final String blockedTimeKey = "blockedTime";
    /**
     * WlanApi puts its list of ScanResult objects under this key before it asks SDKManager for the
     * available networks.
     */
    public static final String scanResultsKey = "scanResults";
    public static final String frequencyKey = "frequency";
    public static final String merchantKey = "merchant";

    // The app's names of the same keys
    public static final String SDK_CONFIG = configKey;
    public static final String KEY_STATUS = statusKey;
    public static final String KEY_NETWORKS = ssidListKey;
    public static final String UID = extraInfoKey;
    public static final String AUTO_LOGIN = autoAttachKey;
    public static final String MOBILE = nameKey;
    public static final String TIMEOUT_SECONDS = durationKey;

    /**
     * The private constructor means the class is only a holder of constants and is never
     * instantiated.
     */
    private ConfigKeys() {
    }
}
