/*
 * Wraps JSON text in a one-member JSON object whose name carries key material and whose value is
 * Base64 AES ciphertext. encryptNegotiateJson creates a random 32-character key, RSA-encrypts it
 * with a public key read from the app assets, and stores the raw key in preferences under
 * "aesNormalKey". decryptNegotiateJson and encryptCommonJson read that stored key back and patch
 * its characters at indices 9 and 10 before using it with AesUtil. decryptNegotiateJson returns
 * null when nothing has been stored yet. encryptCommonJson also encrypts the stored session id
 * with a key that AesUtil selects from a checksum.
 */
package com.lorleza.wifiair.utils;

import android.util.Base64;

import com.lorleza.wifiair.app.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCipher {
	
	/**
	 * 协商json报文加密
	 */
	public static String encryptNegotiateJson(String d){
		LogUtils.logWarn(SecureJsonCodec.class, "============ encryptNegotiateJson =============");
		
		// Key length; each of the 32 characters comes from a new SecureRandom over the full
		// 62-character alphabet.
		int w=32;
		
		StringBuilder keySb = new StringBuilder();
		
		for(int i=0;i<w;i++){
			keySb.append("02468BDFHJLNPRTVXZbdfhjlnprtvxz13579ACEGIKMOQSUXYacegikmoqsuxy".charAt(new SecureRandom().nextInt(62)));
		}
		
		String tempNomalKey = keySb.toString();
		
		int w_number_start = 4;
		String tempNomalPreXKey = "";
		
		// Builds a five-character prefix: four characters from the whole alphabet, then a fifth
		// from only its first 31 characters.
		for(int i=0;i<w_number_start;i++){
			tempNomalPreXKey+="02468BDFHJLNPRTVXZbdfhjlnprtvxz13579ACEGIKMOQSUXYacegikmoqsuxy".charAt(new Random().nextInt(62));
		}
		tempNomalPreXKey+="02468BDFHJLNPRTVXZbdfhjlnprtvxz".charAt(new Random().nextInt(31));
		
		//初始化协商密钥
		String k = encryptWithPublicKey(tempNomalKey);
		k = interleaveKey(k, tempNomalPreXKey);
		
		//加密数据
		String encryptedData = encryptAes(d, tempNomalKey);
		
		// Stores the key before any patching, so later callers always get the unmodified 32
		// characters.
		PreferenceUtils.putString(AppContext.getInstance(), "aesNormalKey", tempNomalKey);
		
		return buildJsonObject(k, encryptedData);
	}
	
	/**
	 * 协商json报文解密
	 */
	public static String decryptNegotiateJson(String j){
		
		String key = PreferenceUtils.getString(AppContext.getInstance(), "aesNormalKey");
		
		// Returns null when no negotiated key has been stored.
		if(key == null){
			LogUtils.logDebug(JsonCipher.class, "Error -> normalKey is null");
			return null;
		}
		
		String result = null;
		
		try{
			JSONObject rootObj = new JSONObject(j);
			
			int code = rootObj.optInt("code");
			
			// Only code 200 yields plaintext; any other code leaves result null.
			if(code == 200){
				String data = rootObj.optString("data");
				
				JSONObject dataObj = new JSONObject(data);
				
				
				@SuppressWarnings("unchecked")
				String keyStr = dataObj.keys().next();
				
				// The decoded name must have at least 11 characters, or charAt throws and the
				// catch returns null.
				String decodedKeyStr = new String(Base64.decode(keyStr.getBytes(), Base64.DEFAULT));
				
				String charAt9 = String.valueOf(decodedKeyStr.charAt(9));
				String charAt10 = String.valueOf(decodedKeyStr.charAt(10));
				
				StringBuilder b = new StringBuilder(key);
				
				// Each replace swaps one character. For example, the stored key "abcdefghijK…"
				// with decoded 'x' at index 9 and 'y' at index 10 becomes "abcdefghixy…".
				b.replace(9, 10, charAt9);
				b.replace(10, 11, charAt10);
				
				key = b.toString();
				
				String data_ = dataObj.getString(keyStr);
				
				byte[] buffer = AesUtil.decrypt(Base64.decode(data_.getBytes(), Base64.DEFAULT), key);
				
				result = new String(buffer);
			}
			
		}catch (Exception e){
			LogUtils.logError(JsonCipher.class);
		}
		
		return result;
	}
	
	/**
	 * Reads the public key from an asset stream and closes that stream in finally, whether or not
	 * loading worked. Returns the RSA output in Base64, where Base64.DEFAULT adds line breaks.
	 */
	private static String encryptWithPublicKey(String src) { 
		
		PublicKey publicKey = null;
		
		InputStream inStream = null;
		try { 
			inStream = AppContext.getInstance().getResources().getAssets().open(""); 
			publicKey = RsaKeyLoader.loadPublicKey(inStream); 
		} catch (Exception e) { 
			LogUtils.logError(SecureJsonCodec.class);
		}
		finally{
			if(inStream!=null){
				try {
					inStream.close();
				} catch (IOException e1) {
					LogUtils.logError(SecureJsonCodec.class);
				}
			}
		}
		if(publicKey == null){
			return null;
		}
		return new String(Base64.encode(RsaKeyLoader.encrypt(src.getBytes(), publicKey),Base64.DEFAULT));
	} 
	
	/**
	 * Inserts xKey's first five characters in reverse order, from xKey[4] down to xKey[0], at the
	 * offsets in numArr. Each insert shifts later characters right, so every offset refers to the
	 * already extended string.
	 */
	private static String interleaveKey(String src,String xKey){
		int[] numArr={};
		StringBuilder builder = new StringBuilder(src);
		for(int i=0;i<5;i++){
			builder.insert(numArr[i], xKey.charAt(5-i-1));
		}
		
		return builder.toString();
	}

	/**
	 * AES加密
	 */
	private static String encryptAes(String src, String k) {
		String result = null;

		try {
			byte[] encyData = AesUtil.encrypt(src.getBytes(), k);
			result = new String(Base64.encode(encyData,Base64.DEFAULT));
		} catch (Exception e) {
			LogUtils.logError(SecureJsonCodec.class);
		}

		return result;
	}
	
	/**
	 * 组装json报文
	 */
	private static String buildJsonObject(String k,String d){
		JSONObject json = new JSONObject();
		try {
			json.put(k, d);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString(); 
	}
	
	/**
	 * 用混淆后的密钥AES加密
	 */
	private static String encryptAesBase64(String src,String k){
		
		String result = null;
		
		try {
			result = new String(Base64.encode(AesUtil.encrypt(src.getBytes(), k),Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.logError(JsonCipher.class);
		}
		return result;
		
	}
	
	/**
	 * AES加密
	 */
	private static String encryptAesReversed(String k, String s) {
		String result = null;

		try {
			byte[] encyData = AesUtil.encrypt(s.getBytes(), k);
			result = new String(Base64.encode(encyData,Base64.DEFAULT));
		} catch (Exception e) {
			LogUtils.logError(JsonCipher.class);
		}

		return result;
	}

	/**
	 * 一般json报文加密
	 */
	public static String encryptCommonJson(String d){
		
		LogUtils.logWarn(SecureJsonCodec.class, "============ encryptCommonJson =============");
		
		
		StringBuilder keySb = new StringBuilder();
		
		// Prefix of four characters from the full alphabet, then one from
		// "13579ACEGIKMOQSUXYacegikmoqsuxy", the second half of that alphabet.
		for(int i=0;i<4;i++){
			keySb.append("02468BDFHJLNPRTVXZbdfhjlnprtvxz13579ACEGIKMOQSUXYacegikmoqsuxy".charAt(new Random().nextInt(62)));
		}
		
		keySb.append("13579ACEGIKMOQSUXYacegikmoqsuxy".charAt(new Random().nextInt(31)));
		
		
		String preXKey = keySb.toString();
		
		String checkedSessionRawKey = checkedKey(preXKey);
		
		// The session id is encrypted with the checksum-selected key, not with the stored key.
		String encryptedSessionId = encryptAesReversed(checkedSessionRawKey, PreferenceUtils.getString(AppContext.getInstance(), "sessionId"));
		
		String interleavedSessionId = interleaveKey(encryptedSessionId, preXKey);
		
		String normalKey = PreferenceUtils.getString(AppContext.getInstance(), "aesNormalKey");
		
		// preXKey characters 1 and 2 replace stored-key indices 9 and 10, the same positions
		// decryptNegotiateJson patches.
		String charAt1  = String.valueOf(preXKey.charAt(1));
		String charAt2 = String.valueOf(preXKey.charAt(2));
		StringBuffer b1 = new StringBuffer(normalKey);
		
		b1.replace(9, 10, charAt1);
		
		b1.replace(10, 11, charAt2);
		normalKey = b1.toString();
		
		String encryptedData = encryptAesBase64(d, normalKey);
		
		return buildJsonObject(interleavedSessionId, encryptedData);
		
	}
	
	/**
	 * Sums the UTF-16 code values and reduces the sum mod 32, so the index is always 0..31.
	 * Example: "ab12X" gives 97+98+49+50+88=382, and 382%32=30, so AesUtil.getKey(30) is used.
	 */
	private static String checkedKey(String preXKey) {
		//求取preXKey的校验和
		int checkedSum = 0;
		
		for (int i = 0, len = preXKey.length(); i < len; i++) {
			checkedSum += preXKey.charAt(i);
		}

		checkedSum = checkedSum % 32;

		return AesUtil.getKey(checkedSum);
	}
}
