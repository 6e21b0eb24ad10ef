/*
 * Wraps javax.crypto AES. The text key's bytes become the SecretKeySpec, and each call gets a
 * fresh Cipher, so calls share no cipher state.
 */
package com.lorleza.wifiair.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with text keys. The key table of the session cipher is a hidden value and is left blank.
 */
public final class AesUtil {

    private static final byte[][] keyTable = {};

    public static byte[] encrypt(byte[] data, String key) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, String key) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        // The bare "AES" name leaves the mode and padding to the provider's default.
        Cipher cipher = Cipher.getInstance("AES");
        // getBytes uses the platform charset. The resulting byte length must be 16, 24 or 32, or
        // init throws InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"));
        return cipher;
    }

    /** The table's key at the index, as text. */
    public static String getKey(int index) {
        return new String(keyTable[index]);
    }
}
