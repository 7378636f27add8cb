/*
 * Plain holder; both sizes stay 0 until a caller sets them.
 */
package com.bravano.vvportal.reader.data.page.entity;

/**
 * The stored size of a book page, in pixels.
 */
public class LoadResult {
    public int width;
    public int height;
}
