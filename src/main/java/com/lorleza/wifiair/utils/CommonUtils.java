/*
 * Collects static helpers used across the app. It covers phone and version data kept through
 * BaseDao, app metadata and version lookups through PackageManager, login JSON carrying a device
 * identifier, a network check, a plain HTTP POST that returns the body as text, and the quit
 * sequence. quitApp ties several of these together: it clears connection and user values held by
 * PreferenceUtils, stops the location client, and then hands off to AppQuitTask, which stops the
 * ListenerRegistry and exits. The loading and auth info helpers only pack a Bundle and start their
 * activities.
 */
package com.lorleza.wifiair.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.lorleza.wifiair.activity.LoadingActivity;
import com.lorleza.wifiair.activity.WifiAuthInfoActivity;
import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.db.BaseDao;
import com.lorleza.wifiair.callback.ListenerRegistry;
import com.lorleza.wifiair.vo.StringPairVo;
import com.lorleza.wifiair.vo.ThreeStringVo;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.scan.DeviceState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * Accepts exactly eleven digits beginning 13, 14, 15, 17 or 18, such as 13812345678. A null
     * phone makes matcher throw; the exception is caught, so the result is false.
     */
    private static boolean validatePhone(String phone) {
        boolean bool = false;
        try {
            bool = Pattern.compile("^((13)|(14)|(15)|(17)|(18))\\d{9}$").matcher(phone)
                    .matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * Returns the phone from the second field of the stored record only when it passes
     * validatePhone. With no record or an invalid number it returns null.
     */
    public static String getSavedPhone() {
        ThreeStringVo vo = BaseDao.queryPair();
        if (vo != null) {
            String phone = vo.second;
            boolean validRet = CommonUtils.validatePhone(phone);
            if (validRet)
                return phone;
            else
                return null;
        }
        return null;
    }

    /**
     * Stores the installed version name as the key of a StringPairVo, updating the existing record
     * first and inserting only when the update touched no rows.
     */
    public static void saveVersionName(Context context) {
        String versionName = getPackageVersionName(context);
        StringPairVo stringPairVo = new StringPairVo();
        stringPairVo.key = versionName;

        int num = BaseDao.update(stringPairVo);
        if (num <= 0)
            BaseDao.insert(stringPairVo);
    }

    /**
     * Reads back the value saveVersionName stored, or null when nothing has been saved.
     */
    public static String getStoredVersionName() {
        StringPairVo stringPairVo = BaseDao.queryBase();
        if (stringPairVo != null)
            return stringPairVo.key;
        return null;
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread. The registry is stopped about 500 ms later.
     */
    public static void stopServiceDelayed() {
        new Handler().postDelayed(new StopServiceTask(), 500);
    }

    public static void stopService() {
        ListenerRegistry.getInstance().stopAll();
    }

    /**
     * Formats the current moment with the given pattern in Locale.CHINA, so any month or day names
     * follow that locale.
     */
    public static String formatDate(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * 获取当前时间
     */
    public static String getCurrentTime() {
        return formatDate("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 提示对话框
     */
    public static void showLoadingDialog(String info, Activity activity) {
        // The dialog text and a close delay of 0 travel to LoadingActivity in a Bundle;
        // dismissLoadingDialog closes that screen.
        Bundle args = new Bundle();
        args.putString("dialogInfo", info);
        args.putInt("showTimeBeforeClose", 0);
        LoadingActivity.start(activity, args);
    }

    /**
     * Closes the waiting screen that showLoadingDialog opened.
     */
    public static void dismissLoadingDialog() {
        LoadingActivity.dismiss();
    }

    /**
     * 认证信息提示框
     */
    public static void showAuthInfoDialog(String info, Activity activity,
            Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("dialogInfo", info);
        // Unlike the loading dialog, the auth info screen gets a value of 2 under
        // showDurationTime.
        args.putInt("showDurationTime", 2);
        WifiAuthInfoActivity.launch(activity, fragment, args);
    }

    public static void showToast(String content, Context context) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkConnected() {
        // Returns true as soon as any network from getAllNetworkInfo is CONNECTED, not only the
        // active one. A missing service or a null list gives false.
        ConnectivityManager manager = (ConnectivityManager) AppContext
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] netInfos = manager.getAllNetworkInfo();
            if (netInfos != null) {
                for (int i = 0; i < netInfos.length; i++) {
                    if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes filler characters at fixed places, chosen by the input's length, then Base64-decodes
     * the rest. A null input returns null.
     */
    public static String decodeBase64Text(String encodeText) {
        byte[] data1 = null;
        if (encodeText == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer(encodeText);

        // Below 9 characters only index 1 is removed, so the input needs at least two characters
        // or deleteCharAt throws.
        if (stringBuffer.length() < 9) {
            stringBuffer.deleteCharAt(1);

            data1 = Base64.decode(stringBuffer.toString(), Base64.DEFAULT);

        } else if (stringBuffer.length() < 19) {
            // Each deletion shifts the rest left, so deleting at 1, 3 and 5 removes original
            // indices 1, 4 and 7; for example, a0bc1de2fg becomes abcdefg.
            stringBuffer.deleteCharAt(1);
            stringBuffer.deleteCharAt(3);
            stringBuffer.deleteCharAt(5);

            data1 = Base64.decode(stringBuffer.toString(), Base64.DEFAULT);

        } else {
            // At 19 characters or more the same shifting removes original indices 11, 14 and 17.
            stringBuffer.deleteCharAt(11);
            stringBuffer.deleteCharAt(13);
            stringBuffer.deleteCharAt(15);

            data1 = Base64.decode(stringBuffer.toString(), Base64.DEFAULT);

        }
        // The decoded bytes become text in the platform default charset.
        return new String(data1);
    }

    /**
     * Clean-up runs inside a try so that any failure still reaches the finally block, which always
     * starts AppQuitTask on a new thread to stop listeners and exit.
     */
    public static void quitApp() {
        LogUtils.logDebug(CommonUtils.class, "quit app...");
        try {
            AppContext appContext = AppContext.getInstance();
            int networkId = PreferenceUtils.getInt(appContext, "networkId");
            // getInt returns -1 for a missing key, so only a stored positive network id is
            // disconnected. It is then reset to -1, so a second quit skips the disconnect.
            if (networkId > 0) {
                DeviceState.getInstance().disconnectNetwork(networkId);
                PreferenceUtils.putInt(appContext, "networkId", -1);
            }
            // Putting null removes these keys from the preferences file, clearing the stored
            // mobile, key and balance values.
            PreferenceUtils.putString(appContext, "mobile", null);
            PreferenceUtils.putString(appContext, "aesNormalKey", null);
            PreferenceUtils.putString(appContext, "userBalance", null);
            LocationClient lc = appContext.locationClient;
            if (lc != null) {
                lc.stop(); // stop baidu locate service
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            new Thread(new AppQuitTask()).start();
        }
    }

    /**
     * Reads a string from the application's manifest meta-data. It returns null when that name is
     * absent or the package lookup fails.
     */
    public static String getMetaData(String metaName) {
        String result = null;
        try {
            ApplicationInfo info = AppContext.getInstance().getPackageManager()
                    .getApplicationInfo(
                            AppContext.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            result = info.metaData.getString(metaName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the installed versionName, or null if the package lookup fails;
     * getPackageVersionName behaves the same way.
     */
    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the MAC address from the current Wi-Fi connection info, or null when there is no
     * connection info.
     */
    public static String getMacAddress(Context context) {
        String result = null;
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        if (wi != null) {
            result = wi.getMacAddress();
        }
        return result;
    }

    /**
     * 生成用户唯一识别码
     */
    private static String generateDeviceId(Context context) {

        // Derives an identifier from the device id, SIM serial and Android ID. Prefixing with an
        // empty string turns a null value into the text null, so hashCode is never called on null.
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = ""
                + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        // The Android ID hash fills the high 64 bits. The low 64 bits combine the device id hash
        // shifted up by 32 with the SIM serial hash. The same three inputs always give the same
        // UUID.
        UUID deviceId = new UUID(androidId.hashCode(), ((long) tmDevice
                .hashCode() << 32) | tmSerial.hashCode());
        String result = deviceId.toString();
        if (result == null)
            result = "WIFI_AIR_UID_001";

        return result;
    }

    /**
     * The login request carries the device UID, autoLogin false, the mobile number and a timeout
     * of 1800 seconds, which is 30 minutes.
     */
    public static JSONObject buildLoginJson(String mobile, Context context) {
        JSONObject loginJson = new JSONObject();
        try {
            loginJson.put(ConfigKeys.UID, generateDeviceId(context));
            loginJson.put(ConfigKeys.AUTO_LOGIN, false);
            loginJson.put(ConfigKeys.MOBILE, mobile);
            loginJson.put(ConfigKeys.TIMEOUT_SECONDS, 1800);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginJson;
    }

    /**
     * Uses the same UID as buildLoginJson, but with autoLogin true and no mobile or timeout.
     */
    public static JSONObject buildUidJson(Context context) {
        JSONObject loginJson = new JSONObject();
        try {
            loginJson.put(ConfigKeys.UID, generateDeviceId(context));
            loginJson.put(ConfigKeys.AUTO_LOGIN, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginJson;
    }

    public static String getPackageVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        int versioninfo = 0;
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versioninfo = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioninfo;
    }

    /**
     * Sends a POST with no request body and returns the whole response body decoded as UTF-8. Any
     * failure returns null, including error status codes that make getInputStream throw.
     */
    public static String httpPost(String url) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        String jsonStringObj = null;
        ByteArrayOutputStream out = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            urlConnection.setRequestMethod("POST");
            // Only the connect step is limited, to 20 seconds; no read timeout is set here.
            urlConnection.setConnectTimeout(20 * 1000);
            urlConnection
                    .addRequestProperty("Accept", "application/json");

            in = urlConnection.getInputStream();
            if (in != null) {
                // return in-bytes as string
                out = new ByteArrayOutputStream();
                // Copies the body in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                jsonStringObj = new String(out.toByteArray(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError(CommonUtils.class);
        } finally {
            // The streams are closed and the connection released whether or not the request
            // succeeded.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return jsonStringObj;
    }
}
