package com.lorleza.wlan.sdk.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Decryptor whose output depends on the stored key string and on one entry of CryptoUtil.keys
 * chosen by the data bytes.
 */
final class StringCipher implements Decryptor {
    final String key;

    StringCipher(String keyValue) {
        this.key = keyValue;
    }

    @Override
    public final String decrypt(byte[] data, int first, int second, int third) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The entry index is the sum of data[first], data[second] and data[third] modulo the table length.
        // Only those three bytes of data are read.
        String entry = CryptoUtil.transform(CryptoUtil.keys[(((data[first] + data[second]) + data[third]) % CryptoUtil.keys.length)]);
        return CryptoUtil.bytesToString(CryptoUtil.xor(this.key.getBytes(), CryptoUtil.makeKey(entry.getBytes())));
    }
    
}
