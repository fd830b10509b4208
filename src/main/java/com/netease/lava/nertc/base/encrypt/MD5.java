/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters.
 */
package com.netease.lava.nertc.base.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** Lowercase hex MD5 of the UTF-8 bytes of text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf drops the sign bits of the byte: 0xA7 (-89) shifted right gives
                // -6, masked it gives 10, and the pair prints as "a7".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path only rewraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
