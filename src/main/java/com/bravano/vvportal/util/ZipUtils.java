/*
 * Unpacks a zip file into a folder entry by entry, refusing any entry whose resolved path leaves
 * that folder, and counts the files it writes.
 */
package com.bravano.vvportal.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives: the dictionary's content shipped with the app, and downloaded page books.
 */
public class ZipUtils {

    /** Unpacks every entry under dir; an entry pointing outside dir is refused. Returns the number of files. */
    public static int unzip(File zipFile, File dir) throws IOException {
        int files = 0;
        // The trailing separator stops a sibling folder such as dir2 from passing the prefix check
        // for dir.
        String root = dir.getCanonicalPath() + File.separator;
        // One buffer is reused for every entry.
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry such as "../x" is refused;
                // the exception leaves files already written in place.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Directory entries are created but not counted.
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, since an archive need not list its
                // folders before their files.
                out.getParentFile().mkdirs();
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    // Only the output is closed here; reads from in stop at the end of the current
                    // entry, and the loop then moves to the next one.
                    copy(in, os, buffer);
                }
                files++;
            }
        }
        return files;
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // read returns -1 at the end of the entry, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
