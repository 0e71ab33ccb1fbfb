/*
 * Encrypts strings with AES under a key made from the key string's bytes and returns uppercase
 * hex. encrypt uses GCM with a random IV and turns failures into an empty string, while encryptEcb
 * uses the provider's default AES mode and returns null on failure.
 */
package com.sdk.router.core.common.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncoder {

    public static String encrypt(String key, String data) {

        try {
            // Each message gets a fresh random 12-byte GCM IV, written before the ciphertext
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            IvParameterSpec spec = new IvParameterSpec(iv);
            // The output is 24 hex chars of IV, then the ciphertext with its 16-byte tag, so a
            // 15-byte input gives 24 + 62 = 86 chars; AesDecoder.decrypt splits this back at byte
            // 12.
            return toHex(iv) + toHex(gcmEncrypt(key.getBytes(), data.getBytes(), spec));
        } catch (Throwable e) {
            Logger.warn("AESEncoder", "AES encrypt fail " + e);
        }

        // Reached only when encryption threw; the failure is logged and an empty string is
        // returned.
        return "";
    }

    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            // Writes the high nibble, then the low nibble. For byte -1, (-1>>4)&15 = 15 and -1&15
            // = 15, giving "FF".
            result.append("0123456789ABCDEF".charAt((buf[i] >> 4) & 15));
            result.append("0123456789ABCDEF".charAt(buf[i] & 15));
        }
        return result.toString();
    }

    private static byte[] ecbEncryptBytes(byte[] key, byte[] data) throws Exception {
        SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
        return cipher.doFinal(data);
    }

    private static byte[] gcmEncrypt(byte[] key, byte[] data, IvParameterSpec spec) throws Exception {
        SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, spec);
        return cipher.doFinal(data);
    }


    public static String encryptEcb(String key, String data) {
        try {
            return toHex(ecbEncryptBytes(key.getBytes(), data.getBytes()));
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }


}
