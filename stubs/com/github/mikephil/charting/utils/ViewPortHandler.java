// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The chart's size and its content area (the part inside the axis labels and offsets).
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float chartWidth;
    private float chartHeight;

    public void setChartDimens(float width, float height) {
        // The content area is left as it was until restrainViewPort is called, whereas
        // MPAndroidChart's handler re-applies the current offsets here so its content area follows
        // the new size.
        chartWidth = width;
        chartHeight = height;
    }

    /** Sets the content area from the offsets of its four sides to the chart's edges. */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop, chartWidth - offsetRight, chartHeight - offsetBottom);
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public float contentLeft() {
        return contentRect.left;
    }

    public float contentTop() {
        return contentRect.top;
    }

    public float contentRight() {
        return contentRect.right;
    }

    public float contentBottom() {
        return contentRect.bottom;
    }

    /** The space between the content area and the chart's right edge. */
    public float offsetRight() {
        return chartWidth - contentRect.right;
    }

    public float getChartWidth() {
        return chartWidth;
    }

    /** Whether this x pixel lies within the content area, with one pixel of tolerance. */
    public boolean isInBoundsX(float x) {
        return x + 1 >= contentRect.left && x - 1 <= contentRect.right;
    }
}
