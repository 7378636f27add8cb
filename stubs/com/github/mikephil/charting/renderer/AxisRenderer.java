// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws one axis: its line, its grid lines and its labels, at label values spread evenly over the
 * axis range.
 */
public abstract class AxisRenderer extends Renderer {

    protected AxisBase mAxis;
    protected Transformer mTrans;
    protected Paint mGridPaint;
    protected Paint mAxisLabelPaint;
    protected Paint mAxisLinePaint;

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        super(viewPortHandler);
        mTrans = trans;
        mAxis = axis;
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Sets the axis range and its label values: the label count spread from min to max. */
    public void computeAxis(float min, float max) {
        // Labels are always spread evenly from min to max here, as the library does only with
        // forced label counts; otherwise it rounds the step to a readable interval.
        mAxis.mAxisMinimum = min;
        mAxis.mAxisMaximum = max;
        mAxis.mAxisRange = Math.abs(max - min);
        int count = mAxis.getLabelCount();
        float step = (max - min) / (count - 1);
        mAxis.mEntries = new float[count];
        mAxis.mCenteredEntries = new float[count];
        for (int i = 0; i < count; i++) {
            mAxis.mEntries[i] = min + step * i;
            mAxis.mCenteredEntries[i] = mAxis.mEntries[i] + step / 2f;
        }
        mAxis.mEntryCount = count;
    }

    /** The paint of the labels, set to the axis's text size and colour. */
    protected Paint labelPaint() {
        mAxisLabelPaint.setTextSize(mAxis.getTextSize());
        mAxisLabelPaint.setColor(mAxis.getTextColor());
        return mAxisLabelPaint;
    }

    /** The paint of the axis line, set to the axis's line colour and width. */
    protected Paint axisLinePaint() {
        mAxisLinePaint.setColor(mAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mAxis.getAxisLineWidth());
        return mAxisLinePaint;
    }

    public abstract void renderAxisLabels(Canvas c);

    public abstract void renderGridLines(Canvas c);

    public abstract void renderAxisLine(Canvas c);
}
