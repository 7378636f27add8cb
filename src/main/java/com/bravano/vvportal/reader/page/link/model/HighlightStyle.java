/*
 * Immutable value holding a link highlight's display flag, its stroke and fill colour strings and
 * their opacities, read back through getters. MediaDataStore.getHighlightStyle hands one out per
 * kind of link from the viewer state.
 */
package com.bravano.vvportal.reader.page.link.model;

import java.io.Serializable;

/**
 * How a link area of a page is highlighted: whether it is shown (display flag 1), and its stroke
 * and fill colours (hex without '#') with their opacity in percent.
 */
public class HighlightStyle implements Serializable {
    /**
     * All fields are final and set once in the constructor, so one style can be shared between
     * link views.
     */
    private final int displayFlag;
    private final String strokeColor;
    private final int strokeAlpha;
    private final String fillColor;
    private final int fillAlpha;

    /**
     * No checks are made: colours may be null, and opacities outside 0..100 are stored as given.
     */
    public HighlightStyle(int displayFlag, String strokeColor, int strokeAlpha, String fillColor,
            int fillAlpha) {
        this.displayFlag = displayFlag;
        this.strokeColor = strokeColor;
        this.strokeAlpha = strokeAlpha;
        this.fillColor = fillColor;
        this.fillAlpha = fillAlpha;
    }

    public int getDisplayFlag() {
        return displayFlag;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeAlpha() {
        return strokeAlpha;
    }

    public String getFillColor() {
        return fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }
}
