/*
 * Reads a whole stream into memory, strips PEM armor if there is any, and builds an RSA public key
 * from the remaining X.509 bytes. encrypt then uses such a key with PKCS#1 v1.5 padding, so
 * loadPublicKey has to run first to get the key that encrypt takes.
 */
package com.lorleza.wifiair.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * An RSA public key read from a PEM or DER stream, and encryption with it.
 */
public final class RsaKeyLoader {

    public static PublicKey loadPublicKey(InputStream in) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Copies the stream in 1 KB chunks until read returns -1; the stream is not closed here,
        // so the caller still owns it.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        byte[] data = out.toByteArray();
        // ISO-8859-1 maps every byte to one char, so binary DER input passes this probe unchanged,
        // and only text that contains the BEGIN marker is treated as PEM.
        String text = new String(data, "ISO-8859-1");
        if (text.contains("-----BEGIN")) {
            // Removes the BEGIN and END header lines, and Base64.DEFAULT ignores the line breaks
            // left between them; DER input skips this step and is used as read.
            data = Base64.decode(text.replaceAll("-----[A-Z ]+-----", ""), Base64.DEFAULT);
        }
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(data));
    }

    public static byte[] encrypt(byte[] data, PublicKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures become unchecked, so callers need no throws clause; data
            // longer than the key size minus 11 bytes also fails here.
            throw new IllegalStateException(e);
        }
    }
}
