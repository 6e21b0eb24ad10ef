/*
 * Plugs SecureJsonCodec into the shared send path: its encryptJson transforms the outgoing body
 * and its decryptJson transforms the incoming response text.
 */
package com.lorleza.wifiair.download;

import com.lorleza.wifiair.utils.SecureJsonCodec;

public final class CodecJsonRequest extends EncryptedJsonRequest {

    @Override
    protected final String encrypt(String plainJson) {
        return SecureJsonCodec.encryptJson(plainJson);
    }

    @Override
    protected final String decrypt(String encryptedJson) {
        return SecureJsonCodec.decryptJson(encryptedJson);
    }
}
