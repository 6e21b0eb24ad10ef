/*
 * Requests are encrypted with JsonCipher.encryptNegotiateJson and responses decrypted with
 * JsonCipher.decryptNegotiateJson, so both directions use the negotiate variant.
 */
package com.lorleza.wifiair.download;

import com.lorleza.wifiair.utils.JsonCipher;

public final class AltCipherJsonRequest extends EncryptedJsonRequest {

    @Override
    protected final String encrypt(String plainJson) {
        return JsonCipher.encryptNegotiateJson(plainJson);
    }

    @Override
    protected final String decrypt(String encryptedJson) {
        return JsonCipher.decryptNegotiateJson(encryptedJson);
    }
}
