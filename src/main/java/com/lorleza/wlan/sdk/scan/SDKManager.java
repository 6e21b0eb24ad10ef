/*
 * Coordinates Wi-Fi hotspot registration, portal login and logout, and the listing of usable
 * networks for the SDK through one lazily created singleton. register stores the context,
 * listener, app key and notifier in static fields, gets a server session, then connects
 * DeviceState to the Wi-Fi system services and a broadcast receiver. login, logout and
 * getAvailableNetworks first call ensureRegistered, so a later call can register again with the
 * stored parameters. login tries up to three candidate networks, waits for each to attach and then
 * picks a portal-specific login path through LoginManager and ApiClient, reporting progress
 * through the Notifier. Most outcomes pass through recordResult, which writes an encrypted report
 * and clears busy.
 */
package com.lorleza.wlan.sdk.scan;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.ConfigData;
import com.lorleza.wlan.sdk.api.Listener;
import com.lorleza.wlan.sdk.api.MerchantInfo;
import com.lorleza.wlan.sdk.api.Notifier;
import com.lorleza.wlan.sdk.api.ResultCallback;
import com.lorleza.wlan.sdk.api.ScanAvailability;
import com.lorleza.wlan.sdk.api.ScanEntry;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.crypto.CryptoUtil;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.identity.DeviceIdentity;
import com.lorleza.wlan.sdk.session.ResultType;
import com.lorleza.wlan.sdk.session.SdkUtils;
import com.lorleza.wlan.sdk.portal.LoginManager;
import com.lorleza.wlan.sdk.portal.LoginType;
import com.lorleza.wlan.sdk.portal.PortalType;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.server.codec.JsonEncryptor;
import com.lorleza.wlan.sdk.session.ReportCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SDKManager
{
  // Volatile so the double-checked locking in getInstance sees a fully built object.
  private static volatile SDKManager instance = null;
  // Set by register and shared by every caller; ensureRegistered reuses this and the other static
  // parameters to register again.
  private static Context context = null;
  private static String packageName = null;
  private static String uuid = null;
  private static String appKey = null;
  private static Listener listener = null;
  static Notifier notifier = null;
  // The last availability state that was forwarded; notifyAccessPointState posts a callback only
  // when a new state differs from this one.
  private static ScanAvailability state = ScanAvailability.Initialize;
  // Built in the constructor on the calling thread's looper; ResultCallbackTask and
  // ListenerNotifyTask are posted here.
  static Handler uiHandler = null;
  // Published by the HandlerInitTask thread; the constructor and postNotification wait until it is
  // non-null, and DeviceState tasks and LoginTask run on it.
  public static Handler mainHandler = null;
  // Started at most once per process; postNotification also uses it as a lock object while
  // waiting.
  public static Thread initThread = null;
  private DeviceIdentity deviceIdentity = null;
  private ApiClient apiClient = null;
  LoginManager loginManager = null;
  private DeviceState deviceState = null;
  // Set true only after register finds the stored session flag; the failure path of register sets
  // it back to false.
  public boolean initialized = false;
  // Set during register when a recent check marker and a pending login exist; login and logout
  // clear it.
  private boolean needsReauth = false;
  // True while register, login or logout is running; recordResult clears it, and the
  // ParametersMismatch exits clear it directly.
  boolean busy = false;
  // The candidate SSID login is working on; getCurrentSsid falls back to the connected SSID while
  // it is null.
  private String currentSsid = null;
  private String currentAccount = null;
  public String pendingSsid = null;
  
  public String sdkVersion = null;
  // Device, network and caller-supplied login fields that login merges in before it tries to
  // connect.
  public JSONObject extraInfo = new JSONObject();
  
  // One timestamp per login attempt; once SdkUtils.countRecent reports 16 or more, login stops
  // with LoginTooFrequently. Created by register.
  private ArrayList<Long> loginTimestamps = null;
  // Time of the last successful portal login, passed to the logout report.
  long lastLoginTime = 0L;
  
  public ApiResult status = null;
  
  // Stores an encrypted report of the result and releases the busy flag.
  private ApiResult recordResult(ApiResult status, String from)
  {
	  // Both flags are set back to true here; login clears them while it drives the connection
	  // itself.
	  DeviceState.getInstance().scanPending = true;
	  DeviceState.getInstance().connecting = true;
	  {
		  ReportCache cache = ReportCache.getInstance();
		  long time = System.currentTimeMillis();
		  try
		  {
			  // A stored report older than 8 hours (28,800,000 ms) is deleted before the new one
			  // is written.
			  if (cache.store.isExpired(CryptoUtil.decode(ConfigKeys.reportCacheKey), 28800000L)) {
				  cache.store.delete(CryptoUtil.decode(ConfigKeys.reportCacheKey));
			  }
			  // The counter starts at 1 and goes up only after a write succeeds, so a failed write
			  // leaves it unchanged.
			  int num = cache.store.getInt("genericNo", 1);
			  JSONObject json = new JSONObject();
			  SdkUtils.putDeviceModel(json);
			  json.put(CryptoUtil.decode(new byte[] { }), ResultType.GenericResult);
			  json.put(CryptoUtil.decode(new byte[] { }), time);
			  json.put(CryptoUtil.decode(new byte[] { }), from);
			  json.put(CryptoUtil.decode(new byte[] { }), status);
			  // The report is encrypted by JsonEncryptor before it is written to the store.
			  String str = JsonEncryptor.getInstance().encrypt(json, CryptoUtil.decode(new byte[] { }));
			  cache.store.write(CryptoUtil.decode(ConfigKeys.reportCacheKey), str.getBytes(), true);
			  cache.store.putInt("genericNo", num + 1);
		  }
		  catch (Exception e) {
			  // Report failures are swallowed so that the caller still receives its result.
			  e.printStackTrace();
		  }
	  }
	  
	  ReportCache.getInstance().scheduleRetry(1);
	  // Clearing busy here means every caller that returns through this method releases it.
	  this.busy = false;
	  return status;
  }
  
  private SDKManager()
  {
    try
    {
      // The no-argument Handler binds to the calling thread's looper, so the first getInstance
      // call must happen on a looper thread; otherwise the exception is caught and uiHandler stays
      // null.
      uiHandler = new Handler();
      // initThread is static, so the handler thread is started only for the first instance.
      if (initThread == null)
      {
        initThread = new Thread(new HandlerInitTask(this));
        initThread.start();
        // Wait until the main handler thread has created its handler
        while (mainHandler == null) {
          synchronized (initThread) {
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public static SDKManager getInstance()
  {
    // Double-checked locking: the lock is taken only while no instance exists, and the second
    // check stops two threads from each building one.
    if (instance == null) {
      synchronized (SDKManager.class)
      {
        if (instance == null) {
          instance = new SDKManager();
        }
      }
    }
    return instance;
  }
  
  public static Context getContext()
  {
    return context;
  }
  
  public static Listener getListener()
  {
    return listener;
  }
  
  public static String getAppKey()
  {
    return appKey;
  }
  
  // Every key is optional; the first exception, such as a wrong value type, returns Failed, but
  // keys applied before it stay applied.
  public static ApiResult applyConfig(JSONObject config)
  {
    try
    {
      if (config.has(ConfigKeys.useCacheKey)) {
        SdkConfig.useCache = config.getBoolean(ConfigKeys.useCacheKey);
      }
      if (config.has(ConfigKeys.autoReconnectKey)) {
        SdkConfig.autoReconnect = config.getBoolean(ConfigKeys.autoReconnectKey);
      }
      if (config.has(ConfigKeys.configKey)) {
        DeviceState.getInstance();
        // The value must be a ConfigData object stored directly in the JSONObject, or the cast
        // fails and Failed is returned.
        DeviceState.setConfig((ConfigData)config.get(ConfigKeys.configKey));
      }
    }
    catch (Exception e)
    {
      return ApiResult.Failed;
    }
    return ApiResult.Success;
  }
  
  public static String getPackageName()
  {
    return packageName;
  }
  
  public static String getUuid()
  {
    return uuid;
  }
  
  public static ScanAvailability getState()
  {
    return state;
  }
  
  public static Handler getMainHandler()
  {
    return mainHandler;
  }
  
  // Registers again with the stored parameters when the SDK is not initialized yet.
  private boolean ensureRegistered()
  {
	  // An already registered manager returns true at once.
	  if (!this.initialized) {
		  // Needs context, app key and notifier from an earlier register call; the listener may be
		  // null.
		  if ((context != null) && (appKey != null) && (notifier != null)) {
			  JSONObject json = new JSONObject();
			  try {
				  json.put(ConfigKeys.contextKey, context);
				  json.put(ConfigKeys.listenerKey, listener);
				  json.put(ConfigKeys.appKeyName, appKey);
				  json.put(ConfigKeys.notifierKey, notifier);
				  // The initialized flag makes register skip its server login step, because isInit
				  // becomes true.
				  json.put(ConfigKeys.initializedKey, true);
			  } catch (JSONException e) {
				  e.printStackTrace();
			  }
			  // Any result other than Success, including a missing session flag, counts as not
			  // registered.
			  if (register(json) != ApiResult.Success) {
				  return false;
			  }
		  } else {
			  return false;
		  }
	  }
	  return true;
  }
  
  public final ApiResult register(JSONObject json)
  {
    ApiResult status = ApiResult.Failed;
    
    try
    {
      // A repeat call replaces only context, listener and notifier, keeps the app key and returns
      // Success without touching busy or writing a report.
      if (this.initialized)
      {
        if (json.has(ConfigKeys.contextKey)) {
          context = (Context)json.opt(ConfigKeys.contextKey);
        }
        if (json.has(ConfigKeys.listenerKey)) {
          listener = (Listener)json.opt(ConfigKeys.listenerKey);
        }
        if (json.has(ConfigKeys.notifierKey)) {
          notifier = (Notifier)json.opt(ConfigKeys.notifierKey);
        }
        return ApiResult.Success;
      }
      // On the first call all four keys are required; without them ParametersMismatch is returned
      // before any state changes.
      if ((!json.has(ConfigKeys.contextKey)) || (!json.has(ConfigKeys.appKeyName)) || (!json.has(ConfigKeys.listenerKey)) || (!json.has(ConfigKeys.notifierKey))) {
        return ApiResult.ParametersMismatch;
      }
      this.busy = true;
      boolean isInit = json.optBoolean(ConfigKeys.initializedKey);
      context = (Context)json.opt(ConfigKeys.contextKey);
      listener = (Listener)json.opt(ConfigKeys.listenerKey);
      appKey = json.optString(ConfigKeys.appKeyName);
      notifier = (Notifier)json.opt(ConfigKeys.notifierKey);
      if (json.has(ConfigKeys.extraInfoKey)) {
        // The extra info is kept as a string under the same key in extraInfo.
        this.extraInfo.put(ConfigKeys.extraInfoKey, json.optString(ConfigKeys.extraInfoKey));
      }
      this.sdkVersion = "1.23.12";
      this.loginTimestamps = new ArrayList();
      // The device UUID is generated once and then read from FileStore, so it stays the same
      // across runs.
      uuid = FileStore.getInstance().getString(ConfigKeys.uuidKey);
      if (uuid == null)
      {
        uuid = SdkUtils.getDeviceUuid(context);
        FileStore.getInstance().putString(ConfigKeys.uuidKey, uuid);
      }
      // Without a context object the package name stored by an earlier run is used.
      if (context != null)
      {
        packageName = context.getPackageName();
        FileStore.getInstance().putString(ConfigKeys.packageKey, packageName);
      }
      else
      {
        packageName = FileStore.getInstance().getString(ConfigKeys.packageKey);
      }
      // Server login runs only when no session flag is stored and this is not a re-registration;
      // the flag is stored only after both login(1, true) and refreshAccount succeed.
      if ((!FileStore.getInstance().getBoolean(ConfigKeys.sessionKey, false)) && (!isInit))
      {
        status = ApiClient.getInstance().login(1, true);
        if (status == ApiResult.Success)
        {
          status = ApiClient.getInstance().refreshAccount();
          if (status == ApiResult.Success) {
            FileStore.getInstance().putBoolean(ConfigKeys.sessionKey, true);
          }
        }
      }
      SdkConfig.init();
      this.deviceIdentity = DeviceIdentity.getInstance();
      this.apiClient = ApiClient.getInstance();
      this.deviceState = DeviceState.getInstance();
      this.loginManager = LoginManager.getInstance();
      // Without the session flag the code skips to the failure path below, which records the
      // server status.
      if (FileStore.getInstance().getBoolean(ConfigKeys.sessionKey, false))
      {
    	  this.initialized = true;
    	  DeviceState device = this.deviceState;
    	  // Set up the Wi-Fi state tracking
    	  try
    	  {
    		  try {
    			  // A missing or unreadable stored device state is replaced by an empty object.
    			  device.storedState = new JSONObject(FileStore.getInstance().getString(ConfigKeys.deviceStateKey));
    		  } catch (Exception e) {
    			  e.printStackTrace();
    			  device.storedState = new JSONObject();
    		  }
    		  // "wifi" and "connectivity" are the Context.WIFI_SERVICE and CONNECTIVITY_SERVICE
    		  // names.
    		  device.wifiManager = (WifiManager) context.getSystemService("wifi");
    		  device.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
    		  // The per-network maps are recreated on each successful registration.
    		  device.rssiMap = new HashMap<>();
    		  device.ssidMap = new HashMap<>();
    		  device.securityMap = new HashMap<>();
    		  device.frequencyMap = new HashMap<>();
    		  device.lastSeenMap = new HashMap<>();
    		  try {
    			  // receiverRegistered stops the Wi-Fi receiver from being registered twice across
    			  // repeated registrations.
    			  if (!device.receiverRegistered) {
    				  IntentFilter filter = new IntentFilter();
    				  filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
    				  filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
    				  filter.addAction("android.net.wifi.STATE_CHANGE");
    				  filter.addAction("android.net.wifi.SCAN_RESULTS");
    				  filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
    				  context.registerReceiver(device.wifiReceiver, filter);
    				  device.receiverRegistered = true;
    			  }
    		  } catch (Exception e) {
    			  e.printStackTrace();
    		  }
    		  // DeviceState runs its monitor and check tasks on the main handler thread.
    		  device.handler = mainHandler;
    		  device.handler.post(device.monitorTask);
    		  device.scanPending = true;
    		  device.connecting = true;
    		  device.updateScanResults();
    		  device.refreshWifiState();
    		  // When a carrier network is available, AvailableCarrier is reported with the current
    		  // SSID; notifyAccessPointState forwards it only if the state changed.
    		  if (device.carrierAvailable) {
    			  JSONObject event = new JSONObject();
    			  ArrayList list = new ArrayList<>();
    			  list.add(device.getSsid());
    			  event.put(ConfigKeys.statusKey, ScanAvailability.AvailableCarrier);
    			  event.put(ConfigKeys.ssidListKey, list);
    			  getInstance().notifyAccessPointState(event);
    		  }
    		  device.handler.post(device.checkTask);
    	  }
    	  catch (Exception e) {
    		  e.printStackTrace();
    	  }
	        try
	        {
	          ReportCache.getInstance().scheduleRetry(1);
	          boolean needCheck = FileStore.getInstance().contains(CryptoUtil.decode(ConfigKeys.needCheckKey));
	          // The check marker counts only when it is younger than 15 minutes (900,000 ms); then
	          // a pending login sets needsReauth, whether or not the device is online.
	          if ((needCheck) && (!FileStore.getInstance().isExpired(CryptoUtil.decode(ConfigKeys.needCheckKey), 15L * 60L * 1000L))) {
	            if ((this.deviceState.isConnected()) && (this.apiClient.checkInternetAccess()))
	            {
		              if (this.deviceIdentity.hasPendingLogin()) {
		                  this.needsReauth = true;
		              }
	            }
	            else if (this.deviceIdentity.hasPendingLogin())
	            {
	              this.needsReauth = true;
	            }
	          }
	          
	          // Success returns here; an exception in this block falls through to the failure
	          // path, which clears initialized again.
	          return recordResult(ApiResult.Success, ConfigKeys.registerTag);
	        }
	        catch (Exception e1)
	        {
	          e1.printStackTrace();
	        } 
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    } 
    
	// Reached on any exception or when no session flag is stored.
	this.initialized = false;
    this.busy = false;
    return recordResult(status, ConfigKeys.registerTag);
  }
  
  public final void postNotification(JSONObject json, ResultCallback callback) {
	  try {
		  // Wait until the main handler thread has created its handler
		  do {	
			  // Spins until the handler thread has published mainHandler, then posts LoginTask on
			  // it; if initThread is still null, the synchronized block throws and the task is
			  // silently dropped.
			  if (mainHandler != null) {
				  break;
			  }
			  
			  synchronized (initThread) {
				  if (mainHandler != null) {
					  break;
				  }
			  }
		  } while (true);
		  mainHandler.post(new LoginTask(this, json, callback));
	  } catch (Exception ex) {
	  }
  }
  
  public final ApiResult login(JSONObject json) {
	  ApiResult status = ApiResult.Failed;
	  ApiResult last = ApiResult.Failed;
	  boolean accountFetched = false;
	  boolean extraTriesGranted = false;
	  JSONObject event = new JSONObject();
	  int count = 0;
	  int duration = 0;
	  String name = "";
	  String info = "";
	  String password = "";
	  String bssid = "";
	  String ssid = "";
	  int security = 0;
	  String extra = "";
	  // busy is set here; each return path below clears it, through recordResult or directly.
	  this.busy = true;
	  // If the manager is not registered and cannot register again, RequireRegister is recorded
	  // and returned.
	  if (!ensureRegistered()) {
		  status = recordResult(ApiResult.RequireRegister, ConfigKeys.loginTag);
	  }
	  else {
		  SdkUtils.putNetworkInfo(this.extraInfo, context);
		  SdkUtils.putDeviceModel(this.extraInfo);
		  // The request must contain the extra info key; a null request or one without it gets
		  // ParametersMismatch.
		  if (json != null && json.has(ConfigKeys.extraInfoKey)) {
			  // Auto-attach with retry enabled: after a successful server login the result only
			  // reflects whether the device is online; if that login fails, the normal flow
			  // continues.
			  if (json.optBoolean(ConfigKeys.autoAttachKey) && SdkConfig.retryEnabled) {
				  if (ApiClient.getInstance().login(2, true) == ApiResult.Success) {
					  if (DeviceState.getInstance().isOnline()) {
						  status = ApiResult.Success;
					  }
					  else {
						  status = ApiResult.Failed;
					  }
					  return recordResult(status, ConfigKeys.loginTag);
				  }
			  }
			  else if (json.optBoolean(ConfigKeys.forceCheckKey)) {
				  if (DeviceState.getInstance().isPortalReady()) {
					  status = ApiResult.Success;
				  }
				  else {
					  status = ApiResult.Failed;
				  }
				  return recordResult(status, ConfigKeys.loginTag);
			  }
			  count = json.optInt(ConfigKeys.countKey);
			  duration = json.optInt(ConfigKeys.durationKey);
			  name = json.optString(ConfigKeys.nameKey);
			  info = json.optString(ConfigKeys.extraInfoKey);
			  password = json.optString(ConfigKeys.passwordKey);
			  bssid = json.optString(ConfigKeys.bssidKey);
			  ssid = json.optString(ConfigKeys.ssidKey);
			  security = json.optInt(ConfigKeys.securityKey);
			  extra = json.optString(ConfigKeys.extraKey);
			  // An invalid SSID with a valid BSSID is resolved from the BSSID and security type.
			  if (!DeviceState.getInstance().isValidSsid(ssid)) {
				  if (DeviceState.getInstance().isValidBssid(bssid)) {
					  ssid = DeviceState.getInstance().resolveSsid(bssid, security);
				  }
			  }
			  long attachTimeout;
			  // attachTimeout is the number of one-second waits at the attach loop; the default of
			  // 25 gives about 25 seconds per candidate.
			  if (json.optLong(ConfigKeys.delayKey) > 0L) {
				  attachTimeout = json.optLong(ConfigKeys.delayKey);
			  }
			  else {
				  attachTimeout = 25L;
			  }
			  try {
				  this.extraInfo.put(ConfigKeys.extraInfoKey, info);
				  this.extraInfo.put(ConfigKeys.extraKey, extra);
				  this.extraInfo.put(ConfigKeys.nameKey, name);
				  this.extraInfo.put(ConfigKeys.passwordKey, password);
				} catch (JSONException e) {
				  e.printStackTrace();
			  }
			  // ssid2 is the requested SSID when valid, otherwise the SSID the device is connected
			  // to.
			  String ssid2 = null;
			  DeviceIdentity.getInstance().reload();
			  if (DeviceState.getInstance().isValidSsid(ssid)) {
				  ssid2 = ssid;
			  }
			  else {
				  ssid2 = DeviceState.getInstance().getSsid();
			  }
			  // An existing record plus a positive count or duration extends that record's quota
			  // instead of starting a new login.
			  if (DeviceIdentity.getInstance().hasRecord(ssid2) && (count > 0 || duration > 0) && ssid != null) {
				  // Extend the stored count and duration of this network's record
				  DeviceIdentity identity = DeviceIdentity.getInstance();
				  long extraDuration = duration;
				  if (identity.records != null && identity.records.has(ssid2)) {
					  try {
						  JSONObject record = identity.records.getJSONObject(ssid2);
						  int savedCount = record.getInt(ConfigKeys.countKey);
						  // For example, saved count 5, requested 3 and 2 logins used gives 8;
						  // with 5 or more used, or a saved count of 0, it stays 5. Duration
						  // follows the same rule.
						  int newCount = count > 0 && savedCount > 0 && identity.getLoginCount(ssid2) < savedCount ? savedCount + count : savedCount;
						  long savedDuration = record.getLong(ConfigKeys.durationKey);
						  long newDuration = extraDuration > 0L && savedDuration > 0L && identity.getLoginDuration(ssid2) < savedDuration ? savedDuration + extraDuration : savedDuration;
						  record.put(ConfigKeys.countKey, newCount);
						  record.put(ConfigKeys.durationKey, newDuration);
						  identity.records.put(ssid2, record);
					  }
					  catch (Exception e) {
						  e.printStackTrace();
					  }
				  }
				  ApiClient.getInstance().sendNotification(ssid2, 1);
				  // After extending the quota, a connected device returns Success without a new
				  // portal login.
				  if (DeviceState.getInstance().isConnected()) {
					  return recordResult(ApiResult.Success, ConfigKeys.loginTag);
				  }
			  }
			  if (notifier != null) {
				  try {
					  event.put(ConfigKeys.statusKey, ScanAvailability.StartConnecting);
				  }
				  catch (JSONException e) {
				  }
				  notifier.notifyState(event);
			  }
			  // These flags stay cleared for the whole attempt and are set again after the
			  // candidate loop and in recordResult.
			  DeviceState.getInstance().connecting = false;
			  DeviceState.getInstance().scanPending = false;
			  // A connection with internet access ends at once with Success; one without access is
			  // dropped so the candidates can be tried.
			  if (DeviceState.getInstance().isConnected()) {
				  if (this.needsReauth) {
					  this.needsReauth = false;
					}
				  if (ApiClient.getInstance().checkInternetAccess()) {
					  return recordResult(ApiResult.Success, ConfigKeys.loginTag);
				  }
				  else {
					  DeviceState.getInstance().disconnect();
				  }
			  }
			  // Candidate count: ranked entries capped at 3, exactly 1 for an explicit SSID, and
			  // at least 1; for example 5 entries give 3 and none give 1.
			  int times = 0;
			  if (DeviceState.getInstance().bestEntries != null) {
				  times = DeviceState.getInstance().bestEntries.size();
			  }
			  if (DeviceState.getInstance().isValidSsid(ssid)) {
				  times = 1;
			  }
			  else if (times > 3) {
				  times = 3;
			  }
			  if (times <= 0) {
				  times = 1;
			  }
			  ApiResult result;
			  // When every candidate is used up, the status of the last attempt becomes the
			  // result.
			  for (int i = 0; ; ++i) {
				  if (i >= times) {
					  result = status;
					  break;
				  }
				  // Only the first attempt can use the explicit SSID; the others take the ranked
				  // entry at index i.
				  if (i == 0) {
					  if (DeviceState.getInstance().isValidSsid(ssid)) {
						  this.currentSsid = ssid;
					  }
					  else {
						  this.currentSsid = DeviceState.getInstance().getSsidAt(i);
					  }
				  }
				  else {
					  this.currentSsid = DeviceState.getInstance().getSsidAt(i);
				  }
				  // Each attempt is timestamped before the frequency check, so the check counts
				  // the current attempt too.
				  this.loginTimestamps.add(Long.valueOf(System.currentTimeMillis()));
				  if (SdkUtils.countRecent(this.loginTimestamps) >= 16) {
					  result = ApiResult.LoginTooFrequently;
					  break;
				  }
				  // Set to the BSSID of the ranked entry; once attached it is replaced by the
				  // connected BSSID.
				  this.currentAccount = DeviceState.getInstance().getBssidAt(i);
				  PortalType portal = LoginManager.getPortalType(this.currentSsid);
				  if (portal == PortalType.AccountPortal) {
					  // Fetch an account for this network from the server
					  for (int iterate = 2; iterate > 0; iterate--) {
						  if (DeviceState.getInstance().canRetry()) {
							  status = ApiClient.getInstance().login(2, true);
							  if (status == ApiResult.Success) {
								  status = ApiClient.getInstance().requestAccount(this.currentSsid);
								  if (status == ApiResult.Success) {
									  accountFetched = true;
									  break;
								  }
								}
							  if (DeviceState.getInstance().isConnected()) {
								  DeviceState.getInstance().disconnect();
								  SdkUtils.sleepQuietly(3000L);
								}
						  }
					  }
					  // Without guide login and without an account the candidate is skipped, and a
					  // plain Failed is reported as CommunicateNetworkFailed.
					  if (!SdkConfig.guideEnabled && !accountFetched) {
						  if (status == ApiResult.Failed) {
							  status = ApiResult.CommunicateNetworkFailed;
						  }
						  continue;
					  }
				  }
				  if (notifier != null) {
					  try {
						  event.put(ConfigKeys.statusKey, ScanAvailability.Attaching);
					  }
					  catch (JSONException e) {
					  }
					  notifier.notifyState(event);
				  }
				  int iterate = 0;
				  // Each pass sleeps one second; a scan is requested on passes 0, 25, 50 and so
				  // on, so the default timeout scans once.
				  while (!DeviceState.getInstance().isConnected() && iterate < (int)attachTimeout) {
					  if (SdkConfig.autoReconnect) {
						  if (DeviceState.getInstance().isValidSsid(ssid)) {
							  DeviceState.getInstance().preferredSsid = ssid;
						  }
					  }
					  if (iterate % 25 == 0) {
						  DeviceState.getInstance().requestScan(i);
					  }
					  iterate++;
					  SdkUtils.sleepQuietly(1000L);
				  }
				  if (DeviceState.getInstance().isConnected()) {
					  // A network that already has a record and internet access succeeds at once;
					  // a record without internet access is cleared and a portal login follows.
					  if (DeviceIdentity.getInstance().hasRecord(this.currentSsid) && DeviceState.getInstance().isConnected()) {
						  if (ApiClient.getInstance().checkInternetAccess()) {
							  result = ApiResult.Success;
							  break;
						  }
						  else {
							  DeviceIdentity.getInstance().clearRecord(this.currentSsid);
						  }
					  }
					  if (notifier != null) {
						  try {
							  event.put(ConfigKeys.statusKey, ScanAvailability.Authenticating);
						  }
						  catch (JSONException e) {
						  }
						  notifier.notifyState(event);
					  }
					  uiHandler.post(new ListenerNotifyTask(this));
					  this.currentAccount = DeviceState.getInstance().getBssid();
					  if (portal == PortalType.AccountPortal) {
						  if (accountFetched) {
							  result = last;
							  // Two tries to start with; the first result that is neither
							  // AccountError nor PortalTimeout adds four, once per login call. For
							  // example PortalTimeout then Failed leaves four more tries, six in
							  // all.
							  int iterate2 = 2;
							  while (true) {
								  if (iterate2 <= 0) {
									  last = result;
									  result = status;
									  break;
								  }
								  result = loginManager.login(LoginType.NormalType);
								  // The first answer that is neither an account error nor a timeout grants extra attempts
								  if (result != ApiResult.AccountError && result != ApiResult.PortalTimeout && !extraTriesGranted) {
									  iterate2 += 4;
									  extraTriesGranted = true;
									}
								  if (result == ApiResult.Success) {
									  last = result;
									  break;
									}
								  SdkUtils.sleepQuietly(1000L);
								  iterate2--;
								  status = result;
								}
							  // Success or AlreadyLogin records the login with the requested count
							  // and duration, stores the time and notifies the server.
							  if (result == ApiResult.Success || result == ApiResult.AlreadyLogin) {
								  DeviceIdentity.getInstance().recordLogin(DeviceState.getInstance().getSsid(), count, duration);
								  lastLoginTime = System.currentTimeMillis();
								  ReportCache.getInstance().scheduleRetry(1);
								  ApiClient.getInstance().sendNotification(DeviceState.getInstance().getSsid(), 1);
								}
						  }
						  else if (SdkConfig.guideEnabled) {
							  // Guide login gets up to two tries; AlreadyLogin on the second try,
							  // when the previous result was not AlreadyLogin, drops the
							  // connection as NetworkBad, while Success or RegisterExpired stops
							  // the loop.
							  int iterate3 = 2;
							  while (iterate3 > 0 && status != ApiResult.Success) {
								  status = loginManager.login(LoginType.GuideType);
								  if (status == ApiResult.AlreadyLogin) {
									  if (iterate3 < 2 && last != ApiResult.AlreadyLogin) {
										  DeviceState.getInstance().disconnect();
										  status = ApiResult.NetworkBad;
										  break;
									  }
								  }
								  else if (status == ApiResult.Success || status == ApiResult.RegisterExpired) {
									  break;
								  }
								  iterate3--;
								  SdkUtils.sleepQuietly(1000L);
								  last = status;
							  }
							  if (status == ApiResult.Success) {
								  // After a guide login, an account is fetched from the server; if
								  // that fails, the portal session just opened is logged out.
								  result = ApiClient.getInstance().login(2, false);
								  if (result == ApiResult.Success && (result = ApiClient.getInstance().requestAccount(DeviceState.getInstance().getSsid())) == ApiResult.Success) {
									  this.lastLoginTime = System.currentTimeMillis();
									  mainHandler.post(new LoginRetryTask(this));
									  DeviceIdentity.getInstance().recordLogin(DeviceState.getInstance().getSsid(), count, duration);
								  }
								  else {
									  LoginManager.getInstance().logoutCurrent();
								  }
								} else {
								  result = status;
							  }
						  } else {
							result = status;
						  }
					  } else if (SdkConfig.tokenPortalEnabled && portal == PortalType.TokenPortal) {
						  tokenLogin: {
							  // Up to four token logins one second apart; AlreadyLogin after the
							  // first try counts as Success unless last is AlreadyLogin.
							  for (iterate = 4; iterate > 0; iterate--) {
								  status = loginManager.login(LoginType.TokenType);
								  if (status == ApiResult.Success) {
									  DeviceIdentity.getInstance().recordLogin(DeviceState.getInstance().getSsid(), count, duration);
									  ApiClient.getInstance().sendNotification(DeviceState.getInstance().getSsid(), 1);
									  result = status;
									  break tokenLogin;
								  }
								  if (status == ApiResult.AlreadyLogin && iterate < 4 && last != ApiResult.AlreadyLogin) {
									  result = ApiResult.Success;
									  break tokenLogin;
								  }
								  SdkUtils.sleepQuietly(1000L);
								}
							  result = status;
						  }
					  } else {
						  // A network without a portal succeeds immediately and ends the candidate
						  // loop.
						  if (portal == PortalType.NoPortal) {
							  result = ApiResult.Success;
							  ApiClient.getInstance().sendNotification(DeviceState.getInstance().getSsid(), 1);
							  break;
						  }
						  result = status;
					  }
					  // A record for this candidate ends the loop; otherwise the result carries
					  // over as the status for the next candidate.
					  if (DeviceIdentity.getInstance().hasRecord(this.currentSsid)) {
						  break;
					  }
					  status = result;
				  }
				  else {
					  // A candidate that never attached is dropped and reported as
					  // AttachNetworkTimeout if it is the last one.
					  DeviceState.getInstance().disconnect();
					  status = ApiResult.AttachNetworkTimeout;
				  }
			  }
			  DeviceState.getInstance().scanPending = true;
			  DeviceState.getInstance().connecting = true;
			  // A failed result drops the connection; a successful one flushes DeviceIdentity's
			  // stored records.
			  if (result != ApiResult.Success && result != ApiResult.AlreadyLogin) {
				  DeviceState.getInstance().disconnect();
			  }
			  else {
				  DeviceIdentity.getInstance().flush();
			  }
			  status = recordResult(result, ConfigKeys.loginTag);
		  }
		  else {
			  this.busy = false;
			  status = ApiResult.ParametersMismatch;
		  }
	  }
	return status;
  }
  
  public final ApiResult logout(JSONObject json)
  {
    ApiResult status = ApiResult.Failed;
    ApiResult ret;
    String ssid = null;
    // RequireRegister returns without writing a report and without touching busy.
    if (!ensureRegistered()) {
    	ret = ApiResult.RequireRegister;
    }
    else {
      try {
				// The connected SSID wins; otherwise the caller's SSID is used, and a JSON error
				// leaves none.
				if (DeviceState.getInstance().isConnected()) {
					ssid = DeviceState.getInstance().getSsid();
				} else if (json != null && json.has(ConfigKeys.ssidKey)) {
					ssid = json.getString(ConfigKeys.ssidKey);
				}
      } catch (JSONException e) {
    	  e.printStackTrace();
    	  ssid = null;
      }
      // With no SSID, only the Wi-Fi link is dropped; Success needs Wi-Fi enabled and
      // WifiManager.disconnect returning true, and no report is written.
      if (ssid == null) {
		if (DeviceState.getInstance().isWifiEnabled() && DeviceState.getInstance().wifiManager.disconnect())
			ret = ApiResult.Success;
		else {
			ret = ApiResult.OfflineConditionError;
		}
      }
      else {
      this.busy = true;
      // A network with a record gets a SettingTask on the main handler and up to two portal
      // logouts one second apart while connected.
      if (DeviceIdentity.getInstance().hasRecord(ssid)) {
    	  this.needsReauth = false;
    	  if (mainHandler != null) {
    		  mainHandler.post(new SettingTask(this, ssid));
    	  }
    	  if (DeviceState.getInstance().isConnected()) {
    		  for (int iterate = 2; iterate > 0; iterate--) {
    			  status = LoginManager.getInstance().logoutCurrent();
    			  if (status == ApiResult.Success) {
    				  break;
    			  }
    			  else {
    				  SdkUtils.sleepQuietly(1000L);
        			}
    		  }
    	  }
		// Only an exact Failed status, including the case where no current logout ran, leads to
		// logout by SSID.
		if (status == ApiResult.Failed) {
			for (int iterate2 = 2; iterate2 > 0; iterate2--) {
				status = LoginManager.getInstance().logoutBySsid(ssid);
				if (status == ApiResult.Success)
					break;
				else {
					SdkUtils.sleepQuietly(1000L);
				}
			}
			// When both logouts fail and the device is offline, the record is marked blocked with
			// the current time and kept, and the method returns at once.
			if (status != ApiResult.Success && !DeviceState.getInstance().isConnected()) {
				if (!DeviceIdentity.getInstance().isBlocked(ssid)) {
					// Mark the network's record as blocked from now on
					DeviceIdentity identity = DeviceIdentity.getInstance();
					if (identity.hasRecord(ssid)) {
						identity.time.setToNow();
						try {
							JSONObject record = identity.records.getJSONObject(ssid);
							record.put(ConfigKeys.blockedKey, true);
							record.put(ConfigKeys.blockedTimeKey, identity.time.toMillis(true));
							identity.records.put(ssid, record);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
        		  return recordResult(status, ConfigKeys.logoutTag);
        	  }
    	  }
    	  // After a logout, the record is cleared and a logout report with lastLoginTime and the
    	  // outcome is saved before the connection is dropped.
    	  DeviceIdentity.getInstance().clearRecord(ssid);
    	  long endTime = System.currentTimeMillis();

    	  ReportCache.getInstance().saveLogout(this.lastLoginTime, status, endTime, DeviceIdentity.getInstance().getLoginCount(ssid), DeviceIdentity.getInstance().getLoginDuration(ssid));
		ReportCache.getInstance().scheduleRetry(10);
    	  DeviceState.getInstance().disconnect();
      } else {
    	  // A network without a record is just disconnected; Success only if it was connected,
    	  // otherwise Failed is recorded.
    	  if (DeviceState.getInstance().isConnected()) {
    		  DeviceState.getInstance().disconnect();
    		  status = ApiResult.Success;
    	  }
    	}
      ret = recordResult(status, ConfigKeys.logoutTag);
      }
    } 
    return ret;
  }
  
  public final ArrayList<?> getAvailableNetworks(JSONObject json)
  {
    ArrayList answer = null;
    
    // The registration result is ignored, so the listing runs either way.
    ensureRegistered();
    ScanEntry item = null;
    // The scan path needs scanning enabled and a list of ScanResult objects from the caller;
    // otherwise DeviceIdentity searches its own records.
    if ((SdkConfig.scanEnabled) && (json.has(ConfigKeys.scanResultsKey))) {
      answer = new ArrayList();
      try
      {
        ArrayList results = (ArrayList)json.opt(ConfigKeys.scanResultsKey);
        HashMap<String, JSONObject> jsonMap = new HashMap<>();
        for (ScanResult entry : (ArrayList<ScanResult>)results)
        {
          JSONObject j = new JSONObject();
          String ssid = entry.SSID;
          String bssid = entry.BSSID;
          // Known networks with capability level 0 become entries directly; all others are keyed
          // by BSSID, so a repeated BSSID keeps its last scan result.
          if ((DeviceState.getInstance().isKnown(ssid, bssid)) && (DeviceState.getInstance().parseCapability(entry.capabilities) == 0))
          {
            ScanEntry scanEntry = new ScanEntry();
            scanEntry.ssid = ssid;
            scanEntry.bssid = bssid;
            scanEntry.providerId = LoginManager.getInstance().getProviderId(ssid);
            scanEntry.level = DeviceState.getInstance().parseCapability(entry.capabilities);
            answer.add(scanEntry);
          }
          else
          {
            j.put(ConfigKeys.ssidKey, entry.SSID);
            j.put(ConfigKeys.bssidKey, entry.BSSID);
            j.put(ConfigKeys.frequencyKey, entry.frequency);
            j.put(ConfigKeys.securityKey, DeviceState.getInstance().parseCapability(entry.capabilities));
            jsonMap.put(entry.BSSID, j);
          }
        }
        if (jsonMap.size() > 0)
        {
          // Only the networks filterEntries returns are added, with provider id 0.
          HashMap<String, JSONObject> jsonMap2 = DeviceState.getInstance().filterEntries(jsonMap);
          if (jsonMap2.size() > 0)
          {
            for (Map.Entry<String, JSONObject> jsonEntry : jsonMap2.entrySet())
            {
              JSONObject json2 = jsonEntry.getValue();
              item = new ScanEntry();
              item.ssid = json2.getString(ConfigKeys.ssidKey);
              item.bssid = json2.getString(ConfigKeys.bssidKey);
              item.level = json2.getInt(ConfigKeys.securityKey);
              item.providerId = 0;
              if (json2.has(ConfigKeys.merchantKey)) {
                try
                {
                  item.merchantInfo = new MerchantInfo();
                  JSONObject json3 = new JSONObject(json2.getString(ConfigKeys.merchantKey));
                  // Location is built as "Lng,Lat", for example "120.1,30.2"; a parse error keeps
                  // the entry with whatever merchant fields were filled.
                  item.merchantInfo.location = json3.optString("Lng") + "," + json3.optString("Lat");
                  item.merchantInfo.scene = json3.optString("Scene");
                  item.merchantInfo.sceneType = json3.optInt("SceneType");
                  item.merchantInfo.landmark = json3.optString("Landmark");
                  item.merchantInfo.address = json3.optString("Address");
                  item.merchantInfo.category = json3.optString("Category");
                }
                catch (Exception ex)
                {
                  ex.printStackTrace();
                }
              }
              answer.add(item);
            }
          }
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  else
    {
      answer = DeviceIdentity.getInstance().findNetworks(json);
    }
    return answer;
  }
  
  public final void notifyAccessPointState(JSONObject json)
  {
    // The status value must be a ScanAvailability object; a JSON error leaves NotAvailable.
    if (json.has(ConfigKeys.statusKey))
    {
      ScanAvailability status = ScanAvailability.NotAvailable;
      try
      {
        status = (ScanAvailability)json.get(ConfigKeys.statusKey);
      }
      catch (JSONException ex)
      {
        ex.printStackTrace();
      }
      // Only changes are forwarded: reporting the same state twice posts one callback. Posting
      // errors, such as a null uiHandler, are swallowed.
      if (state != status)
      {
        state = status;
        try
        {
          uiHandler.post(new ResultCallbackTask(this, json));
        }
        catch (Exception e) {}
      }
    }
  }
  
  public final String getCurrentSsid()
  {
    return this.currentSsid == null ? DeviceState.getInstance().getSsid() : this.currentSsid;
  }
  
  public final String getCurrentAccount()
  {
    return this.currentAccount == null ? DeviceState.getInstance().getBssid() : this.currentAccount;
  }
  
  public final boolean tryCachedLogin()
  {
    ApiResult status = ApiResult.Failed;
    boolean ok = false;
    String ssid = DeviceState.getInstance().getSsid();
    // Runs only for a connected network that has a record; if the server gives no account, false
    // is returned with no cleanup.
    if ((DeviceIdentity.getInstance().hasRecord(ssid)) && (DeviceState.getInstance().isConnected()))
    {
      status = ApiClient.getInstance().requestAccount(ssid);
      if (status == ApiResult.Success)
      {
        try
        {
          // Up to two portal logouts one second apart; after one succeeds, internet access is
          // polled every 2 seconds, at most 60 times (about 120 seconds), until it is gone.
          for (int i = 2; i > 0; ) {
            status = LoginManager.getInstance().logoutCurrent();
            i--;
            SdkUtils.sleepQuietly(1000L);
			if (status == ApiResult.Success) {
				for (int i2 = 60; i2 > 0; i2--) {
					if (ApiClient.getInstance().checkInternetAccess() == false)
						break;
					SdkUtils.sleepQuietly(2000L);
				}
				break;
			}
          }
          ApiResult last = ApiResult.Failed;
          if (status == ApiResult.Success)
          {
            this.currentSsid = ssid;
            // Up to two normal logins, each after a one-second pause; AlreadyLogin on the second
            // try counts as Success unless the first was AlreadyLogin, and AccountError stops at
            // once.
            for (int j =  2; j > 0; j--)
            {
              SdkUtils.sleepQuietly(1000L);
              status = LoginManager.getInstance().login(LoginType.NormalType);
			  if ((status == ApiResult.AlreadyLogin) && (j < 2) && (last != ApiResult.AlreadyLogin)) {
				status = ApiResult.Success;
				break;
			  }
              if ((status == ApiResult.Success) || (status == ApiResult.AccountError)) {
				break;
			  }
              last = status;
            }
            if (status == ApiResult.Success) {
			  ok = true;
	        }
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        // Any failure after the account request logs out by SSID, clears the record, saves a Break
        // report and drops the connection.
        if (status != ApiResult.Success)
        {
          LoginManager.getInstance().logoutBySsid(DeviceState.getInstance().getSsid());
          DeviceIdentity.getInstance().clearRecord(DeviceState.getInstance().getSsid());
          long endTime = System.currentTimeMillis();
          ReportCache.getInstance().saveLogout(this.lastLoginTime, ApiResult.Break, endTime, DeviceIdentity.getInstance().getLoginCount(DeviceState.getInstance().getSsid()), DeviceIdentity.getInstance().getLoginDuration(DeviceState.getInstance().getSsid()));
          ReportCache.getInstance().scheduleRetry(10);
          DeviceState.getInstance().disconnect();
          ok = false;
        }
      }
    }
    return ok;
  }
}
