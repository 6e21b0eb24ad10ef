/*
 * StringCipher implements this; CryptoUtil.modeKey passes positions 0, 1 and 2 of a three-byte
 * array.
 */
package com.lorleza.wlan.sdk.crypto;

import java.security.GeneralSecurityException;

/**
 * Turns bytes into text with a key chosen by three positions of the data.
 */
public interface Decryptor {

    public String decrypt(byte[] data, int first, int second, int third) throws GeneralSecurityException;
}
