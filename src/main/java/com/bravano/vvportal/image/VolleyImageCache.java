/*
 * Serves as the two-level bitmap cache behind the image loader. Each URL is trimmed to start at
 * "http" and hashed by CacheKeyUtil into a key. A lookup tries imageDisplay first, then
 * imageLoaderHelper, and a hit in the second store is copied into imageDisplay. A write stores the
 * bitmap in both.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.util.CacheKeyUtil;

public class VolleyImageCache implements com.bravano.vvportal.image.ImageLoader.ImageCache {
    @Override
    public Bitmap getBitmap(String url) {
        String processedURLString = stripBeforeHttp(url);

        String processedURLMD5 = CacheKeyUtil.generateKey(processedURLString);

        Bitmap cachedBitmap = BaseApplication.instance.imageDisplay.getBitmap(processedURLMD5);

        // Returns null only when both stores miss.
        if (cachedBitmap == null) {
            cachedBitmap = BaseApplication.instance.imageLoaderHelper.getBitmap(processedURLMD5);
            if (cachedBitmap != null) {
                putBitmapToMemory(cachedBitmap, processedURLMD5);
            }
        }
        return cachedBitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // A null bitmap is ignored, so neither store ever receives null.
        if (bitmap == null) return;

        try {
            String processedURLString = stripBeforeHttp(url);
            String processedURLMD5 = CacheKeyUtil.generateKey(processedURLString);

            BaseApplication.instance.imageDisplay.putBitmap(processedURLMD5, bitmap);
            BaseApplication.instance.imageLoaderHelper.putBitmap(processedURLMD5, bitmap);
        } catch (Exception e) {
            LogFiles.logError(e);
        }

    }

    private String stripBeforeHttp(String url) {
        // A URL that starts with "http" or contains no "http" is returned unchanged.
        if (!url.startsWith("http") && url.contains("http")) {
            int start = url.indexOf("http");
            return url.substring(start);
        } else {
            return url;
        }
    }

    private void putBitmapToMemory(Bitmap bitmap, String imageId) {
        BaseApplication.instance.imageDisplay.putBitmap(imageId, bitmap);
    }
}
