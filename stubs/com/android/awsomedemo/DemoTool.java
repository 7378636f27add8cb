// Stand-in for the app's native helper library com.android.awsomedemo (its .so can't load on a
// JVM), not the real library. It decodes nothing and holds none of the hidden strings or keys:
// every value is a digest of the method's arguments, so equal inputs give equal outputs.
package com.android.awsomedemo;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Gives the keys, seeds and device id that the app asks the native helper for. Each value is the
 * lowercase hex SHA-256 of the method's name and its arguments; the init calls only record that
 * they ran.
 */
public final class DemoTool {

    /** The names of the init calls that have run. */
    private static final Set<String> INITIALISED = Collections.synchronizedSet(new HashSet<>());

    private DemoTool() {
    }

    /** A key derived from these parts, in order. */
    public static String socialESona(String[] parts) {
        return digest("socialESona", (Object[]) parts);
    }

    /** The app-wide seed; it has no inputs, so it is derived from its own name alone. */
    public static String socialEQuinn() {
        return digest("socialEQuinn");
    }

    /** A device id: a UUID derived from the device's make, model and build fingerprint. */
    public static String socialETeemo() {
        String device = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** A key derived from these numbers. */
    public static String socialEIrelia(int[] values) {
        Object[] parts = new Object[values.length];
        for (int i = 0; i < values.length; i++) parts[i] = values[i];
        return digest("socialEIrelia", parts);
    }

    /** A value derived from the key and the data. */
    public static String socialEJinx(String key, String data) {
        return digest("socialEJinx", key, data);
    }

    /** A value derived from the id and the text. */
    public static String getSearchData(int id, String text) {
        return digest("getSearchData", id, text);
    }

    public static void socialEJanna(Context context) {
        INITIALISED.add("socialEJanna");
    }

    public static void socialEKatarina(Runtime runtime) {
        INITIALISED.add("socialEKatarina");
    }

    public static void socialEAkali(Context context) {
        INITIALISED.add("socialEAkali");
    }

    public static void socialEAnnie(Context context) {
        INITIALISED.add("socialEAnnie");
    }

    /** Hex SHA-256 of the name and the parts, each followed by a newline. */
    private static String digest(String name, Object... parts) {
        StringBuilder joined = new StringBuilder(name).append('\n');
        for (Object part : parts) joined.append(part).append('\n');
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
