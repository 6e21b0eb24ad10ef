/*
 * Helpers used across the SDK: random codes, device and signature identifiers, stream reading with
 * a soft deadline, regex checks, hex encoding and decoding, and chunk splitting. Other helpers add
 * device, phone and network details to a caller's JSONObject. Many helpers catch exceptions and
 * fall back to null, false, an empty result or a partial result rather than throwing. The only
 * retained state is a LocationHelper created on first use.
 */
package com.lorleza.wlan.sdk.session;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.crypto.CryptoUtil;
import com.lorleza.wlan.sdk.location.LocationHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkUtils {
    private static LocationHelper locationHelper = null;
    private static String[] prefixes = ""
            .split("");

    /**
     * Maps an ASCII hex digit to its value: '7' (55) gives 7, 'C' (67) gives 12 and 'c' (99) gives
     * 12.
     */
    private static byte hexValue(byte c) {
        if (c >= 48 && c <= 57) {
            return (byte)(c - 48);
        } else if (c >= 65 && c <= 70) {
            return (byte)(c - 65 + 10);
        } else if (c >= 97 && c <= 102) {
            return (byte)(c - 97 + 10);
        } else {
            return (byte)(c - 48);
        }
    }

    /**
     * Inclusive at both ends. Math.random() lies in [0, 1), so for min 1 and max 888 the product
     * lies in [1, 889), and truncation yields 1 to 888.
     */
    private static int randomInt(int min, int max) {
        return (int)(Math.random() * (max - min + 1) + min);
    }

    /**
     * Count recent element which is not expired.
     * 
     * @param recent_times
     *            List of <code>long</code>.
     * @return Number of unexpired elements in <code>recent_times</code>
     */
    public static int countRecent(ArrayList<Long> recent_times) {
        // Counts only times strictly in the past and less than 300000 ms (five minutes) ago, so
        // future timestamps are not counted. The clock is read again for each element.
        int count = 0;
        for (Long t : recent_times) {
            long current = System.currentTimeMillis();
            if (current > t && current - t < 300000L)
                ++count;
        }

        return count;
    }

    /**
     * Generate a random code.
     * 
     * @return The code.
     */
    public static String generateCode() {
        // Adding 10000 and dropping the first digit zero-pads to four digits: 7 becomes 10007 and
        // then 0007, 888 becomes 0888, and 9100 stays 9100. The result is a randomly chosen prefix
        // followed by eight digits.
        int index = randomInt(0, prefixes.length - 1);
        int value1 = randomInt(1, 888);
        int value2 = randomInt(1, 9100);

        return prefixes[index]
                + String.valueOf(value1 + 10000).substring(1)
                + String.valueOf(value2 + 10000).substring(1);
    }

    /**
     * This method returns unique UUID of current Android device. If we are
     * unable to read device-id then we generate random UUID value using
     * <code>UUID.randomUUID()</code> method. This method never returns NULL.
     * 
     * @return UUID of current android device.
     */
    public static String getDeviceUuid(Context appContext) {
        // An empty or missing setting falls back to the telephony device id, and only if that is
        // null to a random UUID. nameUUIDFromBytes is deterministic, so the same source id gives
        // the same UUID on every call, while the random fallback differs each time.
        String androidID = Settings.Secure.getString(appContext.getContentResolver(), "");
        UUID uniqueID;
        if (androidID == null || androidID.equals("")) {
            String tmDevice = SdkUtils.getDeviceId(appContext);
            if (tmDevice == null) {
                uniqueID = UUID.randomUUID();
            } else {
                uniqueID = UUID.nameUUIDFromBytes(tmDevice.getBytes());
            }
        } else {
            uniqueID = UUID.nameUUIDFromBytes(androidID.getBytes());
        }

        return uniqueID.toString();
    }

    /**
     * Hashes only the first signing certificate, using ConfigKeys.hashAlgorithm through
     * CryptoUtil.digest. An unknown package or any other failure is printed, and the method
     * returns null.
     */
    public static String getSignatureHash(Context appContext, String packageName) {
        String sigHash = null;
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            sigHash = CryptoUtil.digest(signatures[0].toByteArray(), ConfigKeys.hashAlgorithm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sigHash;
    }

    /**
     * Reads with a fixed 4000 ms deadline.
     */
    public static String readStream(InputStream in) {
        return readStreamWithTimeout(in, 4000);
    }

    public static String readStreamWithTimeout(InputStream in, long timeout) {
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            long beginTime = System.currentTimeMillis();
            long stopTime = beginTime + timeout;
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            // The deadline is checked only after each readLine returns. A blocking read is
            // therefore not cut short, and a line read after the deadline is dropped. Line
            // terminators are stripped, so lines are joined with no separator. On an exception the
            // text read so far is returned.
            while ((line = r.readLine()) != null && stopTime > System.currentTimeMillis()) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Case-insensitive search for the first match anywhere in content. Returns its first capture
     * group, or null when nothing matches.
     */
    public static String matchGroup(String content, String regex) {
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        String ret = null;
        if (m.find()) {
            ret = m.group(1);
        }

        return ret;
    }

    public static String bytesToHex(byte[] bytes)
    {
        char[] hexDigits = new char[16];
        hexDigits[0] = '0';
        hexDigits[1] = '1';
        hexDigits[2] = '2';
        hexDigits[3] = '3';
        hexDigits[4] = '4';
        hexDigits[5] = '5';
        hexDigits[6] = '6';
        hexDigits[7] = '7';
        hexDigits[8] = '8';
        hexDigits[9] = '9';
        hexDigits[10] = 'A';
        hexDigits[11] = 'B';
        hexDigits[12] = 'C';
        hexDigits[13] = 'D';
        hexDigits[14] = 'E';
        hexDigits[15] = 'F';
        char[] hexChars = new char[2 * bytes.length];
        int pos = 0;
        for (int k = 0; k < bytes.length; k++)
        {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and encodes as FF.
            // The output is uppercase, two characters per byte, high nibble first.
            int value = 0xFF & bytes[k];
            hexChars[pos++] = hexDigits[(value >>> 4 & 0xF)];
            hexChars[pos++] = hexDigits[(value & 0xF)];
        }

        return new String(hexChars);
    }

    /**
     * Values go through getString, so numbers and booleans come back as text. An exception ends
     * the loop, and the entries collected so far are returned.
     */
    public static HashMap<String, String> jsonToMap(JSONObject dict) {
        HashMap<String, String> kvList = new HashMap<String, String>();
        try {
            Iterator<?> keyIter = dict.keys();
            while (keyIter.hasNext()) {
                String k = (String)keyIter.next();
                String v = dict.getString(k);
                kvList.put(k, v);
            }
        } catch (Exception e) {
        }

        return kvList;
    }

    /**
     * An interrupt ends the sleep early, and the InterruptedException is discarded.
     */
    public static void sleepQuietly(long milli) {
        try {
            Thread.sleep(milli);
        } catch (Exception e) {
        }
    }

    /**
     * Either id may be null when the telephony lookup fails. org.json treats a null value in put
     * as removing that key.
     */
    public static void putPhoneIds(JSONObject json, Context appContext) {
        try {
            json.put(ConfigKeys.subscriberIdKey, getSubscriberId(appContext));
            json.put(ConfigKeys.deviceIdKey, getDeviceId(appContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** An http or https URL with a host. */
    public static boolean isValidUrl(String str) {
        try {
            URL url = new URL(str);
            return (url.getProtocol().equals("http") || url.getProtocol().equals("https"))
                    && url.getHost().length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Puts the type of the active network and the device's location ("lng,lat" or ""). */
    public static void putNetworkInfo(JSONObject json, Context appContext) {
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the type is null, so the key is left out. Only JSONException
            // is caught in this method.
            json.put(ConfigKeys.networkTypeKey, info == null ? null : info.getTypeName());
            if (locationHelper == null) {
                locationHelper = new LocationHelper();
            }
            json.put(ConfigKeys.locationKey, locationHelper.getLocation());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * matches() requires the whole string to fit the pattern, not just a part of it.
     */
    public static boolean isValidFormat(String str) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(str);

        return m.matches();
    }

    /**
     * Reads length ASCII hex characters from hexBytes, high nibble first. For example, "A3F" with
     * length 3 gives 0xA3 and then 0xF0. The result has (length + 1) / 2 bytes, and characters
     * past length are ignored.
     */
    public static byte[] hexToBytes(byte[] hexBytes, int length)
    {
        // 奇数长度时最后一个字节的低四位补 0
        byte[] result = new byte[(length + 1) / 2];
        int i = 0;
        for (int j = 0; j < (1 + length) / 2; j++)
        {
            result[j] = hexValue(hexBytes[i]);
            int k = i + 1;
            byte low;
            if (k < length)
            {
                low = hexValue(hexBytes[k]);
                i = k + 1;
            }
            else
            {
                i = k;
                low = 0;
            }
            // Shifts the high nibble into place and adds the low nibble. The cast stores a value
            // such as 0xA3 (163) as a negative byte.
            result[j] = (byte)(low + (result[j] << 4));
        }

        return result;
    }

    /**
     * Cuts text into pieces of len characters, with the last piece holding the remainder. For
     * example, "abcdefg" with len 3 gives abc, def and g. When the length is an exact multiple
     * there is no short piece.
     */
    public static String[] splitEvery(String text, int len) {
        int qty = text.length() / len;
        int remaining = text.length() % len;
        String[] ret = new String[qty + (remaining != 0 ? 1 : 0)];
        for (int i = 0; i < qty + (remaining != 0 ? 1 : 0); i++) {
            if (i == qty + (remaining != 0 ? 1 : 0) - 1 && remaining != 0)
                ret[i] = text.substring(i * len, i * len + remaining);
            else
                ret[i] = text.substring(i * len, i * len + len);
        }

        return ret;
    }

    /**
     * Returns null when the service lookup or the call throws, for example with a
     * SecurityException.
     */
    private static String getSubscriberId(Context appContext) {
        String bestSid = null;
        try {
            TelephonyManager tm =
                    (TelephonyManager)appContext.getSystemService("");
            bestSid = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bestSid;
    }

    /**
     * Concatenates the name and value of every pair in list order, then removes the last character
     * of the result.
     */
    public static String joinParams(List<NameValuePair> params) {
        String ret = "";
        for (NameValuePair param : params) {
            ret += param.getName()
                    + ""
                    + param.getValue()
                    + "";
        }

        return ret.substring(0, ret.length() - 1);
    }

    /**
     * Gives the same uppercase output as bytesToHex, computed arithmetically. A nibble from 0 to 9
     * adds 48 ('0'), and one from 10 to 15 adds 55, so 10 becomes 'A' (65).
     */
    public static String toHexString(byte[] digestBytes) {
        char[] digestChars = new char[digestBytes.length * 2];
        for (int i = 0; i < digestBytes.length; i++) {
            int high = ((digestBytes[i] & 0xf0) >> 4) & 15;
            digestChars[2 * i] =
                    (char) (high + (high > 9 ? 65 - 10 : 48));
            int low = digestBytes[i] & 15;
            digestChars[2 * i + 1] =
                    (char) (low + (low > 9 ? 65 - 10 : 48));
        }

        return new String(digestChars);
    }

    /**
     * SDK_INT is stored as a number and the other three values as strings.
     */
    public static void putDeviceModel(JSONObject json) {
        try {
            json.put(ConfigKeys.deviceModelKey, Build.MODEL);
            json.put(ConfigKeys.osVersionKey, Build.VERSION.RELEASE);
            json.put(ConfigKeys.sdkVersionKey, Build.VERSION.SDK_INT);
            json.put(ConfigKeys.manufacturerKey, Build.MANUFACTURER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is a whole-string match, as in isValidFormat.
     */
    public static boolean looksLikeJson(String str) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(str);

        return m.matches();
    }

    /**
     * Every chunk is a full len bytes. The last chunk copies only the remainder and stays
     * zero-padded, so 7 bytes with len 3 give {b0,b1,b2}, {b3,b4,b5} and {b6,0,0}.
     */
    public static byte[][] splitBytes(byte[] bytes, int len) {
        int qty = bytes.length / len;
        int remaining = bytes.length % len;
        byte[][] ret = new byte[qty + (remaining != 0 ? 1 : 0)][];
        for (int i = 0; i < qty + (remaining != 0 ? 1 : 0); i++) {
            ret[i] = new byte[len];
            if (i == qty + (remaining != 0 ? 1 : 0) - 1 && remaining != 0) {
                System.arraycopy(bytes, i * len, ret[i], 0, remaining);
            } else {
                System.arraycopy(bytes, i * len, ret[i], 0, len);
            }
        }

        return ret;
    }

    /**
     * Returns null when the service lookup or the call throws.
     */
    private static String getDeviceId(Context appContext) {
        String bestUid = null;
        try {
            TelephonyManager tm =
                    (TelephonyManager)appContext.getSystemService("");
            bestUid = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bestUid;
    }

    /**
     * This is a whole-string match, as in isValidFormat.
     */
    public static boolean isWellFormed(String str) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(str);

        return m.matches();
    }

    /**
     * Input rejected by looksLikeJson, or input that fails to parse, yields a new empty
     * JSONObject, so this method never returns null. A text replacement is applied first when the
     * second pattern does not match the whole string.
     */
    public static JSONObject parseJsonSafe(String jsonContent) {
        if (SdkUtils.looksLikeJson(jsonContent)) {
            try {
                if (!Pattern.compile("").matcher(jsonContent).matches()) {
                    jsonContent = jsonContent.replace("", "");
                }

                return new JSONObject(jsonContent);
            } catch (Exception e) {
            }
        }

        return new JSONObject();
    }
}
