/*
 * A store of one PNG file per key in the images folder of the app's cache directory. getBitmap
 * decodes and putBitmap encodes on the calling thread. A missing or undecodable file reads as
 * null, and a failed write is logged, after which later reads miss.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.LogFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The on-disk image cache in the app's cache folder, one PNG per cache key, so images survive
 * a restart and can be dropped by the system when space runs low.
 */
public class ImageLoaderHelper {

    private final File dir;

    public ImageLoaderHelper() {
        dir = new File(BaseApplication.instance.getCacheDir(), "images");
        // The result of mkdirs is not checked; if the folder is missing, writes fail and are only
        // logged.
        dir.mkdirs();
    }

    private File file(String key) {
        // The key is used unchanged as the file name, so a key containing "/" names a subfolder.
        return new File(dir, key + ".png");
    }

    public Bitmap getBitmap(String key) {
        File f = file(key);
        // decodeFile gives null for a file it cannot decode, which callers treat as a miss.
        return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file(key))) {
            // PNG is lossless, and the quality value 100 is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogFiles.logError(e);
        }
    }
}
