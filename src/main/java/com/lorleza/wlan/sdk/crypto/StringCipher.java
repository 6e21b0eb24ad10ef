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
    public final String decrypt(byte[] data, int i, int i2, int i3) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The entry index is the sum of data[i], data[i2] and data[i3] modulo the table length.
        // Only those three bytes of data are read.
        String key = CryptoUtil.transform(CryptoUtil.keys[(((data[i] + data[i2]) + data[i3]) % CryptoUtil.keys.length)]);
        return CryptoUtil.bytesToString(CryptoUtil.xor(this.key.getBytes(), CryptoUtil.makeKey(key.getBytes())));
    }
    
}
