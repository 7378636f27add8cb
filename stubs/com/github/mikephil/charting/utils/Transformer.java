// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * Maps chart values to pixels of the content area: x grows to the right, y grows upwards.
 */
public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private final Matrix valueToPixel = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Fits the value ranges to the present content area; an empty range counts as 1. */
    public void prepareMatrix(float xMin, float xRange, float yMin, float yRange) {
        float scaleX = viewPortHandler.getContentRect().width() / (xRange == 0 ? 1 : xRange);
        float scaleY = viewPortHandler.getContentRect().height() / (yRange == 0 ? 1 : yRange);
        valueToPixel.reset();
        valueToPixel.postTranslate(-xMin, -yMin);
        valueToPixel.postScale(scaleX, -scaleY);
        valueToPixel.postTranslate(viewPortHandler.contentLeft(), viewPortHandler.contentBottom());
    }

    /** Turns x,y value pairs into pixel pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        // Only the value matrix is applied here, in both this method and pathValueToPixel;
        // MPAndroidChart's Transformer also applies the viewport's touch matrix (zoom and pan) and
        // an offset matrix.
        valueToPixel.mapPoints(pts);
    }

    /** Turns a path drawn in values into one in pixels. */
    public void pathValueToPixel(Path path) {
        path.transform(valueToPixel);
    }
}
