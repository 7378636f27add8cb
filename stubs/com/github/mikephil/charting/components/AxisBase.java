// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

/**
 * An axis: its range, the values at which it has labels and grid lines, and how those look.
 * The axis renderer fills the range and the label values before each draw.
 */
public abstract class AxisBase extends ComponentBase {

    /** The label values, lowest first. */
    public float[] mEntries = new float[0];
    /** The points halfway between label values, for centred labels. */
    public float[] mCenteredEntries = new float[0];
    public int mEntryCount;
    public float mAxisMinimum;
    public float mAxisMaximum;
    public float mAxisRange;

    private int labelCount = 6;
    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private final int gridColor = Color.GRAY;
    /**
     * Both line widths default to 1 dp here; MPAndroidChart's defaults are 1 pixel, and only its
     * setters convert from dp.
     */
    private final float gridLineWidth = Utils.convertDpToPixel(1f);
    private final int axisLineColor = Color.GRAY;
    private final float axisLineWidth = Utils.convertDpToPixel(1f);

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /**
     * The number of labels. The stand-in always spaces them evenly from the lowest to the highest
     * value of the axis, which is what the library does when {@code force} is true.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set on this axis, or one that prints up to one decimal. */
    public ValueFormatter getValueFormatter() {
        // This stub's default always prints at most one decimal; MPAndroidChart's default
        // formatter takes its number of decimals from the spacing of the axis labels.
        if (valueFormatter == null) valueFormatter = new DecimalAxisFormatter();
        return valueFormatter;
    }

    /** The label text of the label value at this index, or "" outside the values. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) return "";
        return getValueFormatter().getAxisLabel(mEntries[index], this);
    }

    public int getGridColor() {
        return gridColor;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    /** The stand-in draws solid grid lines, so there is no dash effect. */
    public DashPathEffect getGridDashPathEffect() {
        return null;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    /** Labels sit on their values; the stand-in has no centred labels. */
    public boolean isCenterAxisLabelsEnabled() {
        return false;
    }

    /** The default label text: the value with at most one decimal. */
    private static final class DecimalAxisFormatter extends ValueFormatter {
        private final DecimalFormat format = new DecimalFormat("0.#");

        @Override
        public String getFormattedValue(float value) {
            return format.format(value);
        }
    }
}
