/*
 * An immutable snapshot of a tapped image: its alt text, four floats for its box and a line
 * height, all fixed in the constructor and read back through plain getters.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted by the reader page when an image with alt text is tapped: the alt text and the image
 * bounds in screen pixels, the line height, and whether the image starts below the first screen.
 */
public class ImageOpenEvent {
    private final String alt;
    /**
     * Top, left, width and height together give the image rectangle. Its right edge is left +
     * width, so left 20 with width 300 ends at 320.
     */
    private final float top;
    private final float left;
    private final float width;
    private final float height;
    private final float lineHeight;
    private final boolean belowFirstScreen;

    public ImageOpenEvent(String alt, float top, float left, float width, float height,
            float lineHeight, boolean belowFirstScreen) {
        this.alt = alt;
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
        this.belowFirstScreen = belowFirstScreen;
    }

    public String getAlt() {
        return alt;
    }

    public float getTop() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getLineHeight() {
        return lineHeight;
    }
}
