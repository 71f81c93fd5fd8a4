/*
 * Encrypts a string with AES in ECB mode under a 16-character key and returns Base64 text,
 * reporting a bad key or any failure as null.
 */
package com.thl.waterframe.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 16-character key, Base64 out.
 */
public class AESEncrypUtil {

    /**
     * The Base64 of src encrypted with key; null when the key is not 16 characters or the
     * encryption fails.
     */
    public static String Encrypt(String src, String key) {
        // The check counts characters, not bytes: a 16-character ASCII key gives 16 bytes
        // (AES-128), while non-ASCII characters give more bytes, which init then accepts or
        // rejects by length.
        if (key == null || key.length() != 16) {
            return null;
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line, with no inserted line breaks.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
