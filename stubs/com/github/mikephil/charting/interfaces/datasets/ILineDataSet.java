// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

/**
 * What the line renderer reads from a data set: its points and how to draw them.
 */
public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    /** The line width in dp. */
    float getLineWidth();

    /** The dash of the line, or null for a solid line. */
    DashPathEffect getDashPathEffect();

    boolean isDrawValuesEnabled();

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getFillAlpha();

    /** A drawable to fill the area with instead of the fill colour, or null. */
    Drawable getFillDrawable();

    /** Gives the y value down to which the area under the line is filled, or null. */
    IFillFormatter getFillFormatter();

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    boolean isDrawCircleHoleEnabled();
}
