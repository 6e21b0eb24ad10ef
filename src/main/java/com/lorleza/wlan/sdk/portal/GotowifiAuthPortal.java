/*
 * Logs a device into a captive portal and back out by probing a known URL, following the portal's
 * redirect, and posting one encrypted form field to a fixed auth host. loginWithAccount fetches
 * LoginManager.probeUrl. If the reply names any probe host the network is already open; otherwise
 * the redirect target comes from the Location header on 302/307 or from a location.replace script
 * in a 200 body. prepareRequest turns that target into the actionUrl and formEntity that the next
 * POST reads, so the two must run in that order on the shared singleton. handleLoginResponse maps
 * the JSON code of both login and logout replies onto LoginResultCode.
 */
package com.lorleza.wlan.sdk.portal;

import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.crypto.CryptoUtil;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.session.SdkUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GotowifiAuthPortal implements LoginHandler {

	// Class reference
	private static GotowifiAuthPortal instance = null;

	// Internal variable
	private HttpClient httpClient = null;
	/**
	 * Target of the next POST. prepareRequest or logoutCurrent sets it just before use, and the
	 * singleton shares it across calls.
	 */
	private String actionUrl = null;

	/**
	 * Fallback logout payload, used when the auth params saved for the current SSID have no
	 * "parameter" entry; getStatusText also reports it.
	 */
	private String parameter = "";
	/**
	 * Gate for prepareRequest: a redirect target it does not find a match in is rejected before
	 * any request is built.
	 */
	private Pattern msgPattern = null;
	private Pattern redirectPattern = null;
	/**
	 * Encoded body for the next POST, written by prepareRequest or logoutCurrent and read straight
	 * after by the caller.
	 */
	private UrlEncodedFormEntity formEntity = null;
	/**
	 * Outcome of the most recent reply, from login or logout alike.
	 */
	private LoginResultCode loginResult = LoginResultCode.Failed;

	private GotowifiAuthPortal() {
		try {
			this.msgPattern = Pattern.compile("",
					Pattern.CASE_INSENSITIVE);
			this.redirectPattern = Pattern
					.compile("location\\.replace\\(\"(.*)\"\\)");
			// If this throws, the catch below leaves httpClient null, and a later login's
			// NullPointerException lands in its catch-all, which returns PortalLoginFailed.
			this.httpClient = LoginManager.getInstance().createHttpClient(
					ConfigKeys.HTTP_TIMEOUT,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// For singleton
	public static GotowifiAuthPortal getInstance() {
		if (instance == null) {
			synchronized (GotowifiAuthPortal.class) {
				// The second null check inside the lock stops two threads that both saw null from
				// building two instances.
				if (instance == null) {
					instance = new GotowifiAuthPortal();
				}
			}
		}
		return instance;
	}

	private static int parseResultCode(String respStr) {
		// 999 stands for "no usable code". Non-JSON text, a missing "code" key or a value that
		// does not parse as an integer all return it. For example, {"code":"4"} gives 4.
		int resultCode = 999;
		try {
			if (SdkUtils.looksLikeJson(respStr)) {
				JSONObject jsonObj = SdkUtils.parseJsonSafe(respStr);
				if (jsonObj.has("code")) {
					resultCode = Integer.valueOf(jsonObj.getString("code"));
				}
			}
		} catch (Exception e) {
		}
		return resultCode;
	}

	private boolean handleLoginResponse(String respStr) {
		try {
			int resultCode = parseResultCode(respStr);
			// Codes 5 and 7 both become PasswordError. Code 1, 999 and any value outside 0-15
			// become Failed.
			LoginResultCode loginResult = LoginResultCode.Failed;
			switch (resultCode) {
			case 0:
				loginResult = LoginResultCode.Success;
				break;
			case 1:
				loginResult = LoginResultCode.Failed;
				break;
			case 2:
				loginResult = LoginResultCode.AuthenTimeout;
				break;
			case 3:
				loginResult = LoginResultCode.AuthenRefuse;
				break;
			case 4:
				loginResult = LoginResultCode.AccountError;
				break;
			case 5:
				loginResult = LoginResultCode.PasswordError;
				break;
			case 6:
				loginResult = LoginResultCode.AccoutNotRegistered;
				break;
			case 7:
				loginResult = LoginResultCode.PasswordError;
				break;
			case 8:
				loginResult = LoginResultCode.ParamShortage;
				break;
			case 9:
				loginResult = LoginResultCode.ParamIncorrect;
				break;
			case 10:
				loginResult = LoginResultCode.InvalidIp;
				break;
			case 11:
				loginResult = LoginResultCode.AuthenDiffer;
				break;
			case 12:
				loginResult = LoginResultCode.TokenError;
				break;
			case 13:
				loginResult = LoginResultCode.MobileBlacklist;
				break;
			case 14:
				loginResult = LoginResultCode.VerificationCodeError;
				break;
			case 15:
				loginResult = LoginResultCode.SystemFailure;
				break;
			default:
				loginResult = LoginResultCode.Failed;
				break;
			}
			// Stored even on failure, so the field always holds the last reply's outcome.
			this.loginResult = loginResult;
			if (loginResult == LoginResultCode.Success) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean prepareRequest(String url) {
		// On rejection actionUrl and formEntity keep their earlier values. The caller returns
		// Failed before it uses them.
		if (!this.msgPattern.matcher(url).find()) {
			return false;
		}

		try {
			DeviceState ds = DeviceState.getInstance();
			// The query is the redirect target followed by the device id and the &ssid= and
			// &bssid= values read from DeviceState.
			String query = url;
			query += "";
			query += ds.getDeviceId();
			query += "&ssid=" + ds.getSsid();
			query += "&bssid=" + ds.getBssid();

			this.actionUrl = "http://auth.gotowifi.com.cn/auth/login";
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			// The whole query is encrypted into the single msg field. Any exception from
			// encryption or form encoding makes the method return false.
			nameValues.add(new BasicNameValuePair("msg", CryptoUtil.encrypt(
					query, 5)));
			this.formEntity = new UrlEncodedFormEntity(nameValues);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public final ApiResult logoutBySsid(final String ssid) {
		ApiResult result = ApiResult.Failed;
		try {
			// Forced logout goes through ApiClient, not the portal. An exception leaves the Failed
			// default.
			result = ApiClient.getInstance().logoutForcibly(ssid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public final ApiResult loginWithAccount(String account, String password,LoginType loginType) {
		try {
			HttpGet httpGet = new HttpGet(LoginManager.probeUrl);
			HttpResponse httpResp = this.httpClient.execute(httpGet);
			String respStr = SdkUtils.readStream(httpResp.getEntity()
					.getContent());
			// This check runs before the status code is read, so a body naming a probe host means
			// AlreadyLogin even on a redirect.
			for (String host : LoginManager.probeHosts) {
				if (respStr.contains(host)) {
					return ApiResult.AlreadyLogin;
				}
			}

			// For any status other than 302, 307 or 200, the raw body itself becomes the candidate
			// target.
			String url = respStr;
			int code = httpResp.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_MOVED_TEMPORARILY || code == HttpStatus.SC_TEMPORARY_REDIRECT) {
				Header[] headers = httpResp.getHeaders("Location");
				// When there are several Location headers, the last one wins.
				for (Header header : headers) {
					url = header.getValue();
				}
			} else if (code == HttpStatus.SC_OK) {
				Matcher matcher = this.redirectPattern.matcher(respStr);
				if (matcher.find()) {
					url = matcher.group(1);
				}
			}

			if (!prepareRequest(url)) {
				return ApiResult.Failed;
			}

			HttpPost httpPost = new HttpPost(this.actionUrl);
			httpPost.setEntity(this.formEntity);
			// Only reply code 0 counts as success. Every other mapped result falls through to
			// PortalLoginFailed.
			if (handleLoginResponse(SdkUtils.readStream(this.httpClient.execute(httpPost).getEntity().getContent()))) {
				return ApiResult.Success;
			}

		} catch (SocketTimeoutException e) {
			return ApiResult.PortalTimeout;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ApiResult.PortalLoginFailed;
	}

	@Override
	public final ApiResult logoutCurrent() {
		try {
			HashMap<String, String> authParams = LoginManager.getInstance().getAuthParams(
					DeviceState.getInstance().getSsid());
			// A value saved for the current SSID takes precedence over the field.
			String parameter = authParams.containsKey("parameter") ? authParams.get("parameter")
					: this.parameter;

			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			nameValues.add(new BasicNameValuePair("msg", CryptoUtil.encrypt(
					parameter, 5)));
			// Logout overwrites the same actionUrl and formEntity that login uses.
			this.formEntity = new UrlEncodedFormEntity(nameValues);
			this.actionUrl = "http://auth.gotowifi.com.cn/auth/logout";

			HttpPost httpPost = new HttpPost(this.actionUrl);
			httpPost.setEntity(this.formEntity);
			// The logout reply uses the login code table, so only code 0 returns Success.
			if (handleLoginResponse(SdkUtils.readStream(this.httpClient
					.execute(httpPost).getEntity().getContent()))) {
				return ApiResult.Success;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ApiResult.Failed;
	}

	@Override
	public final String getStatusText() {
		// Serialises the parameter field with SdkUtils.joinParams. Returns an empty string if that
		// throws.
		String text = "";
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("parameter", this.parameter));
		try {
			text = SdkUtils.joinParams(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
