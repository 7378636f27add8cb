/*
 * Reads through the AssetManager of BaseApplication.instance, so the application object must exist
 * before the first call.
 */
package com.bravano.vvportal.file;

import com.bravano.vvportal.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files the app ships in its assets to storage.
 */
public class FileHelper {

    /** Copies the asset of that name into dir, replacing a file already there. */
    public static void copyAsset(File dir, String name) throws IOException {
        // Creates dir and any missing parents. Its result is ignored, so a failure shows up as an
        // IOException when the output file cannot be opened.
        dir.mkdirs();
        byte[] buffer = new byte[8192];
        // try-with-resources closes both streams even when a read or write throws. The output file
        // takes the asset's name inside dir.
        try (InputStream in = BaseApplication.instance.getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
