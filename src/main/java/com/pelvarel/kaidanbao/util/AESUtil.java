/*
 * Encrypts a string for requests and returns it as single-line Base64, or null on any failure.
 */
package com.pelvarel.kaidanbao.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The request encryption: AES/ECB/PKCS5Padding under the 16 bytes of a 32-hex-digit key, Base64 text. */
public class AESUtil {

    public static String encode(String content, String key) {
        try {
            byte[] raw = new byte[16];
            for (int i = 0; i < 16; i++) {
                // Each pair of hex digits becomes one byte, so the key needs at least 32 hex
                // characters; a shorter or non-hex key throws and the method returns null.
                raw[i] = (byte) Integer.parseInt(key.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
