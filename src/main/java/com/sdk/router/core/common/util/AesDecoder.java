/*
 * Reverses AesEncoder.encrypt by parsing the hex string into bytes, taking the first 12 as the
 * AES-GCM IV and decrypting the rest; the plaintext is built with the platform default charset.
 */
package com.sdk.router.core.common.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecoder {
    public static String decrypt(String key, String message) throws Throwable {
        // The first 12 bytes of the message are its GCM IV
        byte[] sealed = hexToBytes(message);
        IvParameterSpec spec = new IvParameterSpec(sealed, 0, 12);
        return new String(gcmDecrypt(key.getBytes(), Arrays.copyOfRange(sealed, 12, sealed.length), spec));
    }

    /**
     * Reads two hex digits per byte, e.g. "0aff" gives 0x0A then 255, which byteValue stores as
     * -1; an odd trailing digit is dropped.
     */
    public static byte[] hexToBytes(String str) {
        int len = str.length() / 2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            buffer[i] = Integer.valueOf(str.substring(i * 2, (i * 2) + 2), 16).byteValue();
        }
        return buffer;
    }

    private static byte[] gcmDecrypt(byte[] key, byte[] content, IvParameterSpec spec) throws Exception {
        SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, spec);
        // Throws when the GCM tag does not verify, e.g. under a wrong key, and decrypt passes that
        // up to its caller.
        return cipher.doFinal(content);
    }
}
