/*
 * A mutable holder with public fields; set overwrites all three together, so an instance can be
 * refilled for another image.
 */
package com.bravano.vvportal.epubx.util;

/**
 * An image of a reflowed epub page as the book's image list describes it: the file it is shown
 * from and its size in pixels. Empty (no file, size 0) until set.
 */
public class ImageInfo {
    /**
     * Starts as an empty string rather than null.
     */
    public String src = "";
    public int width;
    public int height;

    public void set(String src, int width, int height) {
        this.src = src;
        this.width = width;
        this.height = height;
    }
}
