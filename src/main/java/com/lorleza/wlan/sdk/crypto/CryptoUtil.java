/*
 * Gathers the SDK's byte-to-text, hashing, symmetric and RSA helpers. String payloads go through
 * encrypt(String,int) and decrypt(String,int): modeKey asks a StringCipher, seeded with the mode
 * number, to turn a three-byte array into text, then hashes that text with MD5 into a 16-byte AES
 * key. The byte-level encrypt or decrypt then runs a Cipher named by the key's algorithm, and the
 * ciphertext travels as single-line Base64. randomKey and getFixedKey build AES keys for callers,
 * and the two build methods turn modulus and exponent strings into RSA keys.
 */
package com.lorleza.wlan.sdk.crypto;

import android.util.Base64;

import com.lorleza.wlan.sdk.session.SdkUtils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's text and payload helpers. Stored names are turned into text as they are; payloads are
 * ciphered with the JCE and the keys the callers hand over. The mode ciphers take their key from the
 * key table, a hidden value that is left blank.
 */
public final class CryptoUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** Key table of the mode ciphers; a hidden value, left blank. */
    static final byte[][] keys = {};
    /** Fixed key of the record uploads; a hidden value, left blank. */
    private static final byte[] fixedKey = {};

    private CryptoUtil() {
    }

    /** The bytes as text, nothing more. */
    public static String decode(byte[] bytes) {
        // This String constructor replaces malformed UTF-8 sequences with U+FFFD instead of
        // throwing.
        return new String(bytes, UTF_8);
    }

    /** The bytes as a Cipher transformation name, nothing more. */
    public static String getTransformation(byte[] bytes) {
        return decode(bytes);
    }

    static String transform(byte[] bytes) {
        return decode(bytes);
    }

    static String bytesToString(byte[] bytes) {
        return new String(bytes, UTF_8);
    }

    /** A 16-byte key made from any bytes. */
    static byte[] makeKey(byte[] bytes) throws NoSuchAlgorithmException {
        // MD5 always produces 16 bytes, which is exactly an AES-128 key length, whatever the input
        // length.
        return MessageDigest.getInstance("MD5").digest(bytes);
    }

    static byte[] xor(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        // The key repeats cyclically: 5 data bytes with a 2-byte key use key bytes 0, 1, 0, 1, 0.
        // Empty data gives an empty result, and an empty key makes i % 0 throw
        // ArithmeticException.
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    public static byte[] decodeBase64(String text) {
        // DEFAULT accepts line breaks in the text; malformed Base64 throws
        // IllegalArgumentException.
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] encrypt(byte[] data, SecretKey key) throws GeneralSecurityException {
        // Only the key's algorithm name is given, for example "AES", so the provider's default
        // mode and padding apply.
        Cipher cipher = Cipher.getInstance(key.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, SecretKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(key.getAlgorithm());
        // Needs the same key, and through its algorithm name the same transformation, that encrypt
        // used; a wrong key usually fails the padding check with BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** The key of a mode: the mode's table entry, through a StringCipher. */
    private static SecretKey modeKey(int mode) throws GeneralSecurityException {
        // The mode's decimal text seeds the cipher; mode 3, for example, gives "3".
        Decryptor decryptor = new StringCipher(String.valueOf(mode));
        // Byte 0 carries the mode, so positions 0, 1 and 2 hand decrypt the mode byte and two
        // zeros.
        byte[] position = {(byte) mode, 0, 0};
        // Hashing the text turns a result of any length into a 16-byte AES key.
        return new SecretKeySpec(makeKey(decryptor.decrypt(position, 0, 1, 2).getBytes(UTF_8)), "AES");
    }

    public static String encrypt(String data, int mode) throws GeneralSecurityException {
        // NO_WRAP keeps the Base64 on one line, and decrypt(String,int) with the same mode
        // reverses it.
        return Base64.encodeToString(encrypt(data.getBytes(UTF_8), modeKey(mode)), Base64.NO_WRAP);
    }

    public static String decrypt(String data, int mode) throws GeneralSecurityException {
        return new String(decrypt(decodeBase64(data), modeKey(mode)), UTF_8);
    }

    /** A fresh AES key made from a random text of the given length. */
    public static SecretKey randomKey(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 characters of RANDOM_CHARS.
            text.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        // The characters are ASCII, one byte each, and copyOf fixes the length at 16: length 8 is
        // padded with 8 zero bytes, and length 20 keeps only its first 16 characters.
        return new SecretKeySpec(Arrays.copyOf(text.toString().getBytes(UTF_8), 16), "AES");
    }

    public static SecretKey getFixedKey() {
        return new SecretKeySpec(fixedKey, "AES");
    }

    /** The hex digest of the data. */
    public static String digest(byte[] data, String algorithm) throws GeneralSecurityException {
        // The caller names the algorithm, for example ConfigKeys.hashAlgorithm; an unknown name
        // throws NoSuchAlgorithmException.
        return SdkUtils.toHexString(MessageDigest.getInstance(algorithm).digest(data));
    }

    /** Modulus in hex, exponent in decimal. */
    public static RSAPublicKey buildPublicKey(String modulus, String exponent) throws GeneralSecurityException {
        // Example: modulus "ff" is read as hex 255, while exponent "65537" is read as decimal;
        // passing the wrong base gives a different key.
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent));
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    public static RSAPrivateKey buildPrivateKey(String modulus, String exponent) throws GeneralSecurityException {
        // Same string bases as buildPublicKey; the key holds only the modulus and the private
        // exponent, with no CRT values.
        RSAPrivateKeySpec spec = new RSAPrivateKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent));
        return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
    }
}
