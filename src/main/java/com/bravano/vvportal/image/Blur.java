/*
 * Shrinks the picture, then runs a separable box blur: each of three passes blurs rows from pixels
 * into tmp, then columns from tmp back into pixels, so the result always ends in pixels. The
 * output is a new ARGB_8888 bitmap at the reduced size, not the source size, and the source is
 * left unchanged.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;

/**
 * A blurred copy of a bitmap: scaled down by the sampling factor, then three box-blur passes of
 * the given radius (close to a Gaussian blur).
 */
final class Blur {

    private Blur() {
    }

    static Bitmap blur(Bitmap source, int radius, int sampling) {
        // Sampling below 1 counts as 1, and width and height never drop below 1; for example, a
        // 100x40 bitmap at sampling 4 becomes 25x10.
        int s = Math.max(1, sampling);
        int w = Math.max(1, source.getWidth() / s);
        int h = Math.max(1, source.getHeight() / s);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // The radius is kept within 1 to the larger side; for example, radius 50 on a 25x10 bitmap
        // becomes 25.
        int r = Math.max(1, Math.min(radius, Math.max(w, h)));
        int[] tmp = new int[w * h];
        // Three box passes in a row give a result close to a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One box-blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            // Seeds the window for pixel 0 over offsets -r..r with the first pixel repeated past
            // the edge, so count is always 2r + 1.
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, clamp(i, len), w, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                count++;
            }
            for (int i = 0; i < len; i++) {
                // Each channel is the window average by integer division, and alpha goes through
                // it like the colours; the unsigned shift keeps alpha in 0..255.
                dst[index(line, i, w, horizontal)] = (int) (((a / count) << 24) | ((red / count) << 16) | ((g / count) << 8) | (b / count));
                // The window slides one step: pixel i - r leaves and pixel i + r + 1 enters, both
                // clamped, so the sums never go negative.
                int outP = src[index(line, clamp(i - r, len), w, horizontal)];
                int inP = src[index(line, clamp(i + r + 1, len), w, horizontal)];
                a += (inP >>> 24) - (outP >>> 24);
                red += ((inP >> 16) & 0xFF) - ((outP >> 16) & 0xFF);
                g += ((inP >> 8) & 0xFF) - ((outP >> 8) & 0xFF);
                b += (inP & 0xFF) - (outP & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        // Out-of-range positions take the nearest edge pixel; for example, with len 10, -3 gives 0
        // and 12 gives 9.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Horizontal passes read rows (line * w + i); vertical passes read columns (i * w + line)
        // of the same row-major array.
        return horizontal ? line * w + i : i * w + line;
    }
}
