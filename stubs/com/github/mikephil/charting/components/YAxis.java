// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.components;

/**
 * A vertical axis on the left or right of the content area. Its range is the data's range with
 * 10% of space above and below.
 */
public class YAxis extends AxisBase {

    /** Which side the axis is on; data sets are drawn against the left one. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency axisDependency;

    public YAxis(AxisDependency position) {
        axisDependency = position;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    /** The fraction of the data's range added below and above it. */
    public float getSpacePercent() {
        return 0.1f;
    }

    /** The stand-in draws the lowest label. */
    public boolean isDrawBottomYLabelEntryEnabled() {
        return true;
    }

    /** The stand-in draws the highest label. */
    public boolean isDrawTopYLabelEntryEnabled() {
        return true;
    }

    /** The stand-in has no separate zero line. */
    public boolean isDrawZeroLineEnabled() {
        // Fixed false here; the library's YAxis returns what setDrawZeroLine set, false by
        // default.
        return false;
    }
}
