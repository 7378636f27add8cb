/*
 * Passes the statistic files' work straight through to BitmapUtils: sending archives and loose
 * files to a URL, packing a folder into an archive with a password, and storing a key beside a
 * folder. No method adds any logic of its own, so every IOException from BitmapUtils reaches the
 * caller unchanged.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.helper.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Packing and sending of the statistic files, the same way crash logs travel
 * ({@link BitmapUtils}).
 */
public class StatisticFileUtil {

    /** Sends and then removes the files the server accepted. */
    public static void sendFiles(String url, Map<String, File> archives, List<File> files) throws IOException {
        // Always passes true, so accepted files are removed after sending; use the four-argument
        // overload to keep them.
        BitmapUtils.uploadFiles(url, archives, files, true);
    }

    public static void sendFiles(String url, Map<String, File> archives, List<File> files, boolean deleteAfter) throws IOException {
        BitmapUtils.uploadFiles(url, archives, files, deleteAfter);
    }

    public static void zipFile(File dir, File target, String password) throws IOException {
        BitmapUtils.zip(dir, target, password);
    }

    /** Leaves the archive's key where its folder was, to be sent along with it. */
    public static void unzipFile(String key, File dir) throws IOException {
        // Nothing is unpacked here: key and dir go straight to BitmapUtils.saveKey.
        BitmapUtils.saveKey(key, dir);
    }
}
