/*
 * Holds one computed alt-text bubble layout as an immutable value. Every field is final and set
 * once by the constructor, so a changed layout means a new instance. The image bounds are floats,
 * while the bubble's own position, size and pointer offset are whole pixels. Every field is a
 * primitive or a String, so the object serializes without custom code.
 */
package com.bravano.vvportal.epubx.activity.alt;

import java.io.Serializable;

/**
 * Where and how ShowAltFragment draws an image's alt-text bubble, as worked out by
 * ShowAltFragment.computeAltLayout: the text, the image bounds it points at, the bubble position and
 * size in screen pixels, the pointer offset, the line spacing, whether the text was cut to the
 * height limit and whether the night colours are used. Travels in a Bundle, hence Serializable.
 */
public class AltData implements Serializable {
    public final String text;
    public final float imageTop;
    public final float imageLeft;
    public final float imageWidth;
    public final float imageHeight;
    public final int textSize;
    public final boolean renderUp;
    public final boolean renderLeft;
    public final boolean centered;
    public final int left;
    public final int top;
    public final int triangleOffset;
    public final int width;
    public final int height;
    public final float lineSpace;
    public final boolean heightLimited;
    public final boolean nightMode;

    /**
     * The arguments map one to one onto the fields in declaration order. Several same-typed
     * parameters sit in a row (four floats, three booleans, five ints), and a swapped pair among
     * them still compiles. Call sites must keep this exact order.
     */
    public AltData(String text, float imageTop, float imageLeft, float imageWidth,
            float imageHeight, int textSize, boolean renderUp, boolean renderLeft, boolean centered,
            int left, int top, int triangleOffset, int width, int height, float lineSpace,
            boolean heightLimited, boolean nightMode) {
        this.text = text;
        this.imageTop = imageTop;
        this.imageLeft = imageLeft;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.textSize = textSize;
        this.renderUp = renderUp;
        this.renderLeft = renderLeft;
        this.centered = centered;
        this.left = left;
        this.top = top;
        this.triangleOffset = triangleOffset;
        this.width = width;
        this.height = height;
        this.lineSpace = lineSpace;
        this.heightLimited = heightLimited;
        this.nightMode = nightMode;
    }
}
