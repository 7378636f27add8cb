/*
 * Turns any text into a 32-character lowercase hex MD5 digest. Every public method except
 * getAssetPath forwards to hash, so the alias names all give identical output for identical input.
 */
package com.bravano.vvportal.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys for caches and file names, and the password digest sent to the server: each is the
 * lowercase hex MD5 of the text, so the same text always gives the same key.
 */
public class CacheKeyUtil {

    /** Lowercase hex MD5 of the UTF-8 text; null is treated as "". */
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Null and the empty string digest alike, so getCacheKey(null) equals getCacheKey("").
            // The text is encoded as UTF-8, so the key does not depend on the platform charset.
            byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes exactly two hex digits, high nibble first. Masking with 0xF
                // drops the sign extension, so byte 0xA5 (-91) gives "a5", and 0x0F gives "0f"
                // with its leading zero kept.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }

    /** The password as the login and register requests carry it. */
    public static String encode(String password) {
        return hash(password);
    }

    public static String getCacheKey(String text) {
        return hash(text);
    }

    public static String generateKey(String text) {
        return hash(text);
    }

    public static String getKey(String text) {
        return hash(text);
    }

    public static String buildKey(String text) {
        return hash(text);
    }

    public static String toKey(String text) {
        return hash(text);
    }

    /** Path of a shared page (e.g. blank.html) relative to an unpacked book's folder. */
    public static String getAssetPath(String fileName) {
        // The leading separator lets callers append the result to a folder path, e.g. "blank.html"
        // becomes "/blank.html" on Android.
        return File.separator + fileName;
    }
}
