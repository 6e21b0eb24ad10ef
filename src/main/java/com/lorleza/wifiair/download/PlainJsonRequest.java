/*
 * Passes JSON through unchanged in both directions, so requests and responses travel as plain
 * text.
 */
package com.lorleza.wifiair.download;

public final class PlainJsonRequest extends EncryptedJsonRequest {

    @Override
    protected final String encrypt(String plainJson) {
        return plainJson;
    }

    @Override
    protected final String decrypt(String encryptedJson) {
        return encryptedJson;
    }
}
