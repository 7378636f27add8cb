/*
 * Static helpers for card files. readFileText loads a whole file into memory as UTF-8 text, and
 * decodeContent turns a slice already read from a content file into page bytes. Both report
 * failure by returning null rather than throwing.
 */
package com.bravano.vvportal.coursedata;

import com.bravano.vvportal.coursedata.card.model.CardData;
import com.bravano.vvportal.logs.LogFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the files of a course card: the shared header and footer texts, and the slices of the
 * content file that make up its pages. The card files hold the page HTML as it is shown.
 */
public final class ContentUtil {

    private ContentUtil() {
    }

    /** The whole file as UTF-8 text; null when it can't be read. */
    public static String readFileText(String path) {
        File file = new File(path);
        // A missing path or a directory gives null without any attempt to open it.
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            // The file length is only the starting capacity; the loop copies until the end of the
            // stream whatever the actual size.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read error is logged and returned as null, the same result as a missing file, so
            // callers cannot tell the two apart.
            LogFiles.logError(e);
            return null;
        }
    }

    /**
     * The page content of one slice of the card's content file. The slice is the page's HTML as
     * stored, so it is handed back as it is; no slice (nothing read) gives no page (null).
     */
    public static byte[] decodeContent(CardData card, byte[] slice) {
        // A null card also gives null. An empty slice counts as nothing read.
        if (card == null || slice == null || slice.length == 0) return null;
        return slice;
    }
}
