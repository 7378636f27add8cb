/*
 * Gives the reader's font folder as an absolute path, making it on request, and sorts a font
 * family name into one of four face codes by case-insensitive substring tests. The two methods
 * share no state, and callers compare the returned int with the TYPE_ constants.
 */
package com.bravano.vvportal.common;

import com.bravano.vvportal.util.FilePaths;

import java.util.Locale;

/**
 * The reader's fonts: where downloaded fonts live and which of the offered faces a family is.
 */
public class FontFamilyUtil {

    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_YOUYUAN = 1;
    public static final int TYPE_SONG = 2;
    public static final int TYPE_KAI = 3;

    /** The font folder's path; with create the folder is made if missing. */
    public static String getFontDir(boolean create) {
        java.io.File dir = FilePaths.getFontDir();
        if (create && !dir.exists()) {
            // mkdirs also makes any missing parent folders, and the path is returned whatever it
            // reports.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Which offered face a font family is; anything else is the system font. */
    public static int getFontType(String family) {
        if (family == null) {
            return TYPE_SYSTEM;
        }
        // The tests run in order and the first match wins: "SimKai" lowers to "simkai", misses the
        // two faces tested before it, and gives TYPE_KAI.
        String f = family.toLowerCase(Locale.ROOT);
        if (f.contains("simyou") || f.contains("幼圆")) {
            return TYPE_YOUYUAN;
        }
        if (f.contains("simsun") || f.contains("宋")) {
            return TYPE_SONG;
        }
        if (f.contains("simkai") || f.contains("kai") || f.contains("楷")) {
            return TYPE_KAI;
        }
        return TYPE_SYSTEM;
    }
}
