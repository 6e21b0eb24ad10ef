/*
 * Encrypts a JSON string into a one-member JSON object and decrypts it back. encryptJson builds a
 * random 62-character key text, sums the character codes at indices 7, 16, 21, 23 and 26 mod 32 to
 * pick a row of keyTable, encrypts the key text with a fixed key-encryption key, and encrypts the
 * JSON with the table key. decryptJson recovers the key text from the member name, recomputes the
 * same index and decrypts the value. Key bytes and the cipher transformation name are both
 * produced at runtime by rotateXorEncode.
 */
package com.lorleza.wifiair.utils;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * json加密处理工具
 */
public class SecureJsonCodec {

    /**
     * 避免实例化
     */
    private SecureJsonCodec() {
    }

    /**
     * 加密json字符串
     */
    public static String encryptJson(String jsonString) {
        // 1.生成长度为62的随机key
        StringBuffer keyTextBuffer = new StringBuffer();
        // Its length sets the nextInt range, so every character of the key text comes from this
        // table.
        String ascTable = "0123456789abcdefghijklmnopqrxtuvwxyzABCDEFGHIJKLMNOPQRXTUVWXYZ";

        int len_1 = ascTable.length();
        int post2Weight = 0;
        int post3Weight = 0;
        int post4Weight = 0;
        int post5Weight = 0;
        int post6Weight = 0;

        Random kR = new Random();
        for (int i = 0; i < 62; i++) {

            char c = ascTable.charAt(kR.nextInt(len_1));

            // Records the code of each character at indices 7, 16, 21, 23 and 26; decryptJson
            // reads the same indices.
            if (i == 7 || i == 16 || i == 21 || i == 23 || i == 26) {
                // 权重计算
                if (i == 7) {
                    post2Weight = c;
                } else if (i == 16) {
                    post3Weight = c;
                } else if (i == 21) {
                    post4Weight = c;
                } else if (i == 23) {
                    post5Weight = c;
                } else if (i == 26) {
                    post6Weight = c;
                }
            }

            keyTextBuffer.append(c);
        }
        
        // Example: characters 'a' to 'e' (97..101) sum to 495, and 495%32=15, so keyTable[15] is
        // chosen. The index is always 0..31.
        int checkNum = (post2Weight + post3Weight + post4Weight + post5Weight + post6Weight) % 32;

        byte[] base64AesKey = keyTable[checkNum];
        try {
            // aesKey加密
            SecretKey keyEncryptionKey = new SecretKeySpec(rotateXorEncode(emptyBytes).getBytes(),
                    rotateXorEncode(new byte[]{}));
            byte[] encryptedKeyBytes = aesEncrypt(keyTextBuffer.toString().getBytes(), keyEncryptionKey);
            // The Base64 of the encrypted key text becomes the member name.
            String encryptedKey = new String(Base64.encode(encryptedKeyBytes, Base64.DEFAULT));
            SecretKey secretKey = new SecretKeySpec(rotateXorEncode(base64AesKey).getBytes(),
                    rotateXorEncode(new byte[]{}));
            byte[] encodeData = aesEncrypt(jsonString.getBytes(), secretKey);
            String encodedBase64Json = new String(Base64.encode(encodeData, Base64.DEFAULT));

            JsonObject jsonBuilder = new JsonObject();
            // The output is {"<encrypted key text>":"<encrypted JSON>"}.
            jsonBuilder.add(encryptedKey, new JsonPrimitive(encodedBase64Json));

            return jsonBuilder.toString();
        } catch (Exception e) {
            // Any failure prints the trace, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 对字节做循环移位与异或混淆
     */
    private static String rotateXorEncode(byte[] bytes) {
        byte[] newBytes = new byte[bytes.length];
        byte[] result = new byte[bytes.length];

        // 复制原字节
        for (int i = bytes.length - 1; i >= 0; i--) {
            newBytes[i] = bytes[i];
        }

        final byte key = (byte) 0x71;
        int temp = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            temp = bytes[i] & 0xff;
            newBytes[i] = (byte) (temp << 1 | temp >>> 7);

            if (i == newBytes.length - 1) {
                result[i] = (byte) (newBytes[i] ^ newBytes[0] ^ key);
            } else {
                result[i] = (byte) (newBytes[i] ^ result[i + 1] ^ key);
            }
        }

        return new String(result);
    }

    @SuppressLint("TrulyRandom")
    private static byte[] aesEncrypt(byte[] bytes, SecretKey secretKey)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // 创建一个密码器
        Cipher cipher = Cipher.getInstance(rotateXorEncode(new byte[]{}));
        // 使用密钥初始化，设置为加密模式
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        return cipher.doFinal(bytes);
    }

    /**
     * 解密已加密的json字符串
     */
    public static String decryptJson(String jsonString) {
        // Reads only the first member's name and string value; any other members are ignored.
        JsonReader jsonReader = new JsonReader(new StringReader(jsonString));
        try {
            jsonReader.beginObject();

            String encryptedKey = jsonReader.nextName();
            String encodedJson = jsonReader.nextString();

            // 对key进行解码
            SecretKey keyEncryptionKey = new SecretKeySpec(rotateXorEncode(emptyBytes).getBytes(),
                    rotateXorEncode(new byte[]{}));
            // Only the characters at indices 7, 16, 21, 23 and 26 matter; if the text is shorter,
            // the missing weights stay 0.
            String secretKey = new String(aesDecrypt(Base64.decode(encryptedKey, Base64.DEFAULT), keyEncryptionKey));
            // 计算权重
            int post2Weight = 0;
            int post3Weight = 0;
            int post4Weight = 0;
            int post5Weight = 0;
            int post6Weight = 0;
            int len_1 = secretKey.length();

            for (int i = 0; i < len_1; i++) {

                if (i == 7 || i == 16 || i == 21 || i == 23 || i == 26) {
                    char c = secretKey.charAt(i);
                    // 权重计算
                    if (i == 7) {
                        post2Weight = c;
                    } else if (i == 16) {
                        post3Weight = c;
                    } else if (i == 21) {
                        post4Weight = c;
                    } else if (i == 23) {
                        post5Weight = c;
                    } else if (i == 26) {
                        post6Weight = c;
                    }
                }
            }
            // Same formula as encryptJson, so the index matches only when the key text decrypts
            // unchanged.
            int checkNum = (post2Weight + post3Weight + post4Weight + post5Weight + post6Weight) % 32;

            // 获取aesKey
            byte[] getAESKey = keyTable[checkNum];
            SecretKey aesKey = new SecretKeySpec(rotateXorEncode(getAESKey).getBytes(),
                    rotateXorEncode(new byte[]{}));

            String result = new String(aesDecrypt(Base64.decode(encodedJson, Base64.DEFAULT), aesKey));

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed on both success and failure; a failure returns null.
            try {
                jsonReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private static byte[] aesDecrypt(byte[] bytes, SecretKey secretKey)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // 创建一个密码器
        Cipher cipher = Cipher.getInstance(rotateXorEncode(new byte[]{}));
        // Mirrors aesEncrypt with the same transformation name, only in decrypt mode.
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        return cipher.doFinal(bytes);
    }

    /**
     * Source bytes for the key-encryption key shared by encryptJson and decryptJson.
     */
    private static final byte[] emptyBytes = {};

    /**
     * Rows are picked by the checksum index 0..31, and each is passed through rotateXorEncode to
     * get key bytes.
     */
    private static final byte[][] keyTable = {};

}
