package com.lorleza.wlan.sdk.crypto;

import java.security.GeneralSecurityException;

/**
 * Turns bytes into text with a key chosen by three positions of the data.
 */
public interface Decryptor {

    public String decrypt(byte[] data, int i, int i2, int i3) throws GeneralSecurityException;
}
