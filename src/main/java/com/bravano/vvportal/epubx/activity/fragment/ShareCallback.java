/*
 * Receives a share flow's outcome: close, text, bitmap, or progress by count and index.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.graphics.Bitmap;

public interface ShareCallback {
    void onClose();
    void onText(String text);
    void onImage(Bitmap bitmap);
    void onProgress(boolean b, int maxCount, int index);
}
