/*
 * Logs a device into a portal with a quick-auth GET whose query carries the access-controller and
 * user addresses plus an RSA-encrypted token, and later disconnects it. loginWithAccount probes
 * LoginManager.probeUrl and stops with AlreadyLogin if the body names a probe host. Otherwise it
 * takes the redirect target from a 302 Location header or a location.replace script in a 200 body.
 * prepareQuickAuth parses that target into userIp, acIp, acName and portalHost, fetches the
 * portal's server time and builds actionUrl. applyLoginResult then scores the GET reply and keeps
 * version and acIp. These singleton fields feed logoutCurrent and getStatusText, unless saved auth
 * params override them.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.crypto.CryptoUtil;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.session.ReportCache;
import com.lorleza.wlan.sdk.session.SdkUtils;

import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Holds per-login portal state in fields. The singleton shares them between login, logout and
 * status calls.
 */
public class QuickAuthPortal implements LoginHandler {

	// Class reference
	private static volatile QuickAuthPortal instance = null;

	// Internal variable
	private HttpClient httpClient = null;
	/**
	 * The URL of the next GET, rebuilt by prepareQuickAuth or logoutCurrent.
	 */
	private String actionUrl = null;

	private String acIp = "";
	private String userIp = "";
	private String acName = "";
	/**
	 * Prefix of the plaintext token, also sent as the domainauth parameter.
	 */
	private String domainAuth = "mengx";
	/**
	 * Set from the account at the start of loginWithAccount. It goes into both the token and the
	 * userid parameter.
	 */
	private String userId = "";
	/**
	 * Filled from each JSON reply by applyLoginResult and sent back on logout.
	 */
	private String version = "";
	/**
	 * Combined with publicExponent to build the encryption key, and with privateExponent to build
	 * the decryption key.
	 */
	private String modulus = "";
	private String publicExponent = "65537";
	private String privateExponent = "";
	private String portalHost = "";
	private LoginResultCode loginResult = LoginResultCode.Failed;

	private Pattern blankPattern = null;
	/**
	 * Captures the quoted argument of a location.replace("...") call. Group 1 is the redirect
	 * target.
	 */
	private Pattern redirectPattern = null;

	private QuickAuthPortal() {
		this.blankPattern = Pattern.compile("");
		this.redirectPattern = Pattern
				.compile("location\\.replace\\(\"(.*)\"\\)");
		// No try block here, unlike the Gotowifi portal, so a failure to create the client
		// propagates out of getInstance.
		this.httpClient = LoginManager.getInstance().createHttpClient(
				ConfigKeys.HTTP_TIMEOUT,false);
	}

	public static QuickAuthPortal getInstance() {
		// The volatile field plus a second check inside the lock ensure only one instance is built
		// and that other threads see it fully constructed.
		if (instance == null) {
			synchronized (QuickAuthPortal.class) {
				if (instance == null) {
					instance = new QuickAuthPortal();
				}
			}
		}
		return instance;
	}

	private static String decryptPassword(String ciphertext,
			RSAPrivateKey priKey) {
		String plaintext = "";
		try {
			Cipher cipher;
			cipher = Cipher.getInstance(CryptoUtil.getTransformation(new byte[] {}));
			cipher.init(Cipher.DECRYPT_MODE, priKey);
			// Block size in bytes. A 1024-bit modulus gives 128, so the input bytes are cut into
			// 128-byte blocks, each decrypted and concatenated. Any failure returns an empty
			// string.
			int modulusLen = priKey.getModulus().bitLength() / 8;
			byte[] data = ciphertext.getBytes();
			for (byte[] elemdata : SdkUtils.splitBytes(SdkUtils.hexToBytes(data, data.length),
					modulusLen)) {
				plaintext += new String(cipher.doFinal(elemdata));
			}
		} catch (Exception e) {
			plaintext = "";
			e.printStackTrace();
		}

		return plaintext;
	}

	/**
	 * convert RSA encrypted binary bytes to Hex value
	 */
	private static String encryptPassword(String data,
			RSAPublicKey pubKey) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		String result = "";

		Cipher cipher = Cipher.getInstance(CryptoUtil.getTransformation(new byte[] {}));
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);
		int modulusLen = pubKey.getModulus().bitLength() / 8;
		// Pieces are modulusLen - 11 characters long. With a 1024-bit key that is 117, so a
		// 250-character input yields three pieces. Each piece becomes one 128-byte cipher block,
		// and the blocks are appended in order as hex text.
		String[] spStrArray = SdkUtils.splitEvery(data, modulusLen - 11);
		for (String s : spStrArray) {
			byte[] bytes = cipher.doFinal(s.getBytes());
			result += SdkUtils.toHexString(bytes);
		}
		return result;
	}

	private String fetchServerTime(String portalHost) {
		// Asks the portal for its clock. Non-JSON replies, a missing "time" key and request
		// failures all return an empty string, which still goes into the token.
		String url = portalHost + "/getSysTime.do";
		String time = "";
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResp = this.httpClient.execute(httpGet);
			String respStr = SdkUtils.readStream(httpResp.getEntity()
					.getContent());
			if (SdkUtils.looksLikeJson(respStr)) {
				JSONObject jsonObj = SdkUtils.parseJsonSafe(respStr);
				time = jsonObj.optString("time");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	private String buildEncryptedPasswd(String serverTime) {
		String encryptPasswd = "";
		try {
			// The plaintext is domainAuth, userId, a pipe and the server time. For example, userId
			// "u1" with time "t" gives "mengxu1|t".
			String raw = domainAuth + userId + "|" + serverTime;
			RSAPublicKey pubKey = CryptoUtil.buildPublicKey(
					modulus, publicExponent);
			encryptPasswd = encryptPassword(raw, pubKey);

			RSAPrivateKey priKey = CryptoUtil.buildPrivateKey(
					modulus, privateExponent);
			decryptPassword(encryptPasswd, priKey);
		} catch (Exception e) {
			e.printStackTrace();
			if (encryptPasswd.length() == 0) {
				throw new IllegalStateException(e);
			}
		}
		return encryptPasswd;
	}

	private boolean prepareQuickAuth(String location) {
		Matcher matcher = this.blankPattern.matcher(location);
		if (!matcher.find()) {
			return false;
		}

		try {
			boolean isUserIpPresent = false;
			boolean isAcIpPresent = false;
			boolean isAcNamePresent = false;
			// Group 3 is read as the query text and group 1 as the portal host.
			String portalText = matcher.group(3);
			String[] portalTextArr = portalText.split("&");
			for (String p : portalTextArr) {
				String[] pair = p.split("=");
				// Fragments that do not split into exactly two parts, such as "flag" or "a=b=c",
				// are skipped. Names and values are trimmed.
				if (pair.length != 2)
					continue;
				String name = pair[0].trim();
				String value = pair[1].trim();
				if (name.equals("wlanuserip") && name.length() > 0) {
					this.userIp = value;
					isUserIpPresent = true;
				} else if (name.equals("wlanacip") && name.length() > 0) {
					this.acIp = value;
					isAcIpPresent = true;
				} else if (name.equals("wlanacname") && name.length() > 0) {
					this.acName = value;
					isAcNamePresent = true;
				}
			}
			// wlanuserip is required, plus at least one of wlanacip or wlanacname. A field that is
			// absent keeps its value from an earlier login.
			if (!isUserIpPresent || (!isAcIpPresent && !isAcNamePresent)) {
				return false;
			}

			this.portalHost = matcher.group(1);
			// The server time must be fetched before the token is built, because the token embeds
			// it.
			String sysTime = fetchServerTime(this.portalHost);

			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			nameValues.add(new BasicNameValuePair("wlanacname", this.acName));
			nameValues
					.add(new BasicNameValuePair("wlanuserip", this.userIp));
			nameValues.add(new BasicNameValuePair("wlanacIp", this.acIp));
			nameValues
					.add(new BasicNameValuePair("wlanuserip", this.userIp));
			nameValues.add(new BasicNameValuePair("userid", this.userId));
			nameValues.add(new BasicNameValuePair("passwd",
					buildEncryptedPasswd(sysTime)));
			nameValues.add(new BasicNameValuePair("domainauth",
					this.domainAuth));
			// The pairs are URL-encoded into the query. Any exception, including one from
			// buildEncryptedPasswd, makes the method return false.
			this.actionUrl= this.portalHost
					+ "/quickauth.do?"
					+ SdkUtils.readStream((new UrlEncodedFormEntity(nameValues)).getContent());
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	private static int parseResultCode(String respStr) {
		// 999 means "no code". It covers non-JSON text, a missing key, or a value getInt rejects,
		// and the switch below maps it to Failed.
		int resultCode = 999;
		try {
			if (SdkUtils.looksLikeJson(respStr)) {
				JSONObject jsonObj = SdkUtils.parseJsonSafe(respStr);
				if (jsonObj.has("code")) {
					resultCode = jsonObj.getInt("code");
				}
			}
		} catch (Exception e) {
		}
		return resultCode;
	}

	private boolean applyLoginResult(String respStr) {
		int resultCode = parseResultCode(respStr);
		LoginResultCode loginResult = LoginResultCode.Failed;
		// This table differs from the Gotowifi portal: here 2 is AuthenDiffer, 3 AuthenTimeout and
		// 4 AuthenRefuse. Anything outside 0-4 is Failed.
		switch (resultCode) {
		case 0:
			loginResult = LoginResultCode.Success;
			break;
		case 1:
			loginResult = LoginResultCode.Failed;
			break;
		case 2:
			loginResult = LoginResultCode.AuthenDiffer;
			break;
		case 3:
			loginResult = LoginResultCode.AuthenTimeout;
			break;
		case 4:
			loginResult = LoginResultCode.AuthenRefuse;
			break;
		default:
			loginResult = LoginResultCode.Failed;
			break;
		}
		this.loginResult = loginResult;

		// Every JSON reply, including failures and logout replies, overwrites version and acIp. A
		// missing key yields an empty string.
		if (SdkUtils.looksLikeJson(respStr)) {
			JSONObject jsonObj = SdkUtils.parseJsonSafe(respStr);
			this.version = jsonObj.optString("version");
			this.acIp = jsonObj.optString("wlanacIp");
		}
		return loginResult == LoginResultCode.Success;
	}

	@Override
	public final ApiResult logoutBySsid(final String ssid) {
		ApiResult result = ApiResult.Failed;
		try {
			result = ApiClient.getInstance().logoutForcibly(ssid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public final ApiResult loginWithAccount(String account, String password,LoginType loginType) {
		// Stored before probing, so userId keeps the account even when the login fails.
		this.userId = account;
		try {
			HttpGet httpGet = new HttpGet(LoginManager.probeUrl);
			HttpResponse httpResp = this.httpClient.execute(httpGet);
			int code = httpResp.getStatusLine().getStatusCode();
			String respStr = SdkUtils.readStream(httpResp.getEntity()
					.getContent());

			// Check whether already login.
			for (String host : LoginManager.probeHosts) {
				if (respStr.contains(host)) {
					return ApiResult.AlreadyLogin;
				}
			}

			// Let's do authentication.
			String url = respStr;
			// Only 302 is followed here. A 307 reply falls through with the raw body as the
			// candidate target.
			if (code == HttpStatus.SC_MOVED_TEMPORARILY) {
				Header[] headers = httpResp.getHeaders("Location");
				for (Header header : headers) {
					url = header.getValue();
				}
			} else if (code == HttpStatus.SC_OK) {
				Matcher matcher = this.redirectPattern.matcher(respStr);
				if (matcher.find()) {
					url = matcher.group(1);
				}
			}

			if (!prepareQuickAuth(url)) {
				return ApiResult.Failed;
			}

			httpGet = new HttpGet(this.actionUrl);
			if (!applyLoginResult(SdkUtils.readStream(this.httpClient
					.execute(httpGet).getEntity().getContent()))) {
				return ApiResult.Failed;
			}

			// A successful login is recorded in ReportCache with the time, device id, the acIp
			// from the reply, the login type and the request URL.
			ReportCache.getInstance().saveLogin(System.currentTimeMillis(), ApiResult.Success,
					DeviceState.getInstance().getDeviceId(),
					this.acIp, null, loginType, this.actionUrl, 0,
					true);
			return ApiResult.Success;

		} catch (SocketTimeoutException e) {
			return ApiResult.PortalTimeout;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ApiResult.PortalLoginFailed;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final ApiResult logoutCurrent() {
		try {
			DeviceState ds = DeviceState.getInstance();
			// Each value saved for the current SSID overrides the matching field, key by key.
			// Absent keys fall back to what the last login left.
			HashMap<String, String> authParams = LoginManager.getInstance()
					.getAuthParams(ds.getSsid());
			this.portalHost = authParams.containsKey("host") ? authParams
					.get("host") : this.portalHost;
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			nameValues.add(new BasicNameValuePair("wlanacIp",
					authParams.containsKey("") ? authParams.get("")
							: this.acIp));
			nameValues.add(new BasicNameValuePair("wlanuserip",
					authParams.containsKey("wlanUserIp") ? authParams
							.get("wlanUserIp") : this.userIp));
			nameValues.add(new BasicNameValuePair("userid",
					authParams.containsKey("userId") ? authParams.get("userId")
							: this.userId));
			nameValues.add(new BasicNameValuePair("version",
					authParams.containsKey("version") ? authParams
							.get("version") : this.version));

			// The disconnect GET reuses portalHost, so logout has no host unless a login or the
			// saved "host" entry supplied one.
			this.actionUrl = this.portalHost
					+ "/quickauthdisconn.do?"
					+ SdkUtils.readStream((new UrlEncodedFormEntity(nameValues))
							.getContent()).replace("", ":");

			HttpGet httpGet = new HttpGet(this.actionUrl);
			// The reply is scored with the login table, and applyLoginResult also overwrites
			// version and acIp from it.
			if (applyLoginResult(SdkUtils.readStream(this.httpClient
					.execute(httpGet).getEntity().getContent()))) {
				return ApiResult.Success;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ApiResult.Failed;
	}

	@Override
	public final String getStatusText() {
		// Keys wlanUserIp, userId, version and host match the ones logoutCurrent looks up in the
		// auth params. Returns an empty string if joinParams throws.
		String text = "";
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("", this.acIp));
		list.add(new BasicNameValuePair("wlanAcName", this.acName));
		list.add(new BasicNameValuePair("wlanUserIp", this.userIp));
		list.add(new BasicNameValuePair("userId", this.userId));
		list.add(new BasicNameValuePair("version", this.version));
		list.add(new BasicNameValuePair("host", this.portalHost));
		try {
			text = SdkUtils.joinParams(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
