/*
 * Plain pair of a page's width and height, set through the constructor.
 */
package com.bravano.vvportal.model;

/**
 * Width and height of a book page.
 */
public class PageSize {
    public int width;
    public int height;

    public PageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
