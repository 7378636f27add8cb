/*
 * A memory cache that drops the least recently used bitmaps once their total size passes the
 * limit, with sizes counted in kilobytes. Null keys are misses, and null keys or bitmaps are never
 * stored.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * The in-memory image cache (an eighth of the app's heap), keyed by the image's cache key.
 */
public class ImageDisplay {

    private final LruCache<String, Bitmap> cache;

    public ImageDisplay() {
        // For example, a 256 MB heap gives 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // This must be in the same unit as maxKb; a bitmap smaller than 1 KB counts as 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
