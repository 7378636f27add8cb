// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Draws each data set of a line chart: its filled area if any, a straight polyline through its
 * points, then the point circles and value texts.
 */
public class LineChartRenderer extends BarLineScatterCandleBubbleRenderer {

    protected LineDataProvider mChart;
    protected Paint mRenderPaint;
    /** Reused for the filled area of each data set. */
    protected Path mGenerateFilledPathBuffer = new Path();
    private final Path linePath = new Path();
    private final Paint valuePaint;
    private final DecimalFormat valueFormat = new DecimalFormat("0.#");

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(Utils.convertDpToPixel(9f));
    }

    /** Draws every data set that has points, in order. */
    public void drawData(Canvas c) {
        for (ILineDataSet dataSet : mChart.getLineData().getDataSets()) {
            if (dataSet.getEntryCount() > 0) drawDataSet(c, dataSet);
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        // Every set is drawn against the left axis's transformer here; the library uses the set's
        // own axis dependency.
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        float phaseY = mAnimator.getPhaseY();
        if (dataSet.isDrawFilledEnabled()) {
            mXBounds.set(dataSet.getEntryCount());
            drawLinearFill(c, dataSet, trans, mXBounds);
        }

        linePath.reset();
        // Always straight segments here; the library also draws cubic, horizontal-bezier and
        // stepped lines by the set's mode.
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            Entry e = dataSet.getEntryForIndex(i);
            if (i == 0) linePath.moveTo(e.getX(), e.getY() * phaseY);
            else linePath.lineTo(e.getX(), e.getY() * phaseY);
        }
        trans.pathValueToPixel(linePath);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(dataSet.getColor());
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getLineWidth()));
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());
        c.drawPath(linePath, mRenderPaint);
        mRenderPaint.setPathEffect(null);

        if (dataSet.isDrawCirclesEnabled() || dataSet.isDrawValuesEnabled()) drawPoints(c, dataSet, trans);
    }

    /** Draws the circle and/or the value text of each point. */
    private void drawPoints(Canvas c, ILineDataSet dataSet, Transformer trans) {
        // Fixed radii of 4 and 2 dp and a white hole here; the library reads the set's circle
        // radius, hole radius and hole colour.
        float radius = Utils.convertDpToPixel(4f);
        float holeRadius = Utils.convertDpToPixel(2f);
        float[] point = new float[2];
        mRenderPaint.setStyle(Paint.Style.FILL);
        // Value texts take the line colour, a 9 dp size and the 0.# pattern here; the library uses
        // the set's value text colour, size and value formatter.
        valuePaint.setColor(dataSet.getColor());
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            Entry e = dataSet.getEntryForIndex(i);
            point[0] = e.getX();
            point[1] = e.getY() * mAnimator.getPhaseY();
            trans.pointValuesToPixel(point);
            if (dataSet.isDrawCirclesEnabled()) {
                mRenderPaint.setColor(dataSet.getCircleColor());
                c.drawCircle(point[0], point[1], radius, mRenderPaint);
                if (dataSet.isDrawCircleHoleEnabled()) {
                    mRenderPaint.setColor(0xFFFFFFFF);
                    c.drawCircle(point[0], point[1], holeRadius, mRenderPaint);
                }
            }
            if (dataSet.isDrawValuesEnabled()) {
                c.drawText(valueFormat.format(e.getY()), point[0], point[1] - radius * 1.5f, valuePaint);
            }
        }
    }

    /**
     * Fills the area between the points in the bounds and the fill line: the fill formatter's
     * position, or the bottom of the left axis without one.
     */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
        IFillFormatter formatter = dataSet.getFillFormatter();
        float fillMin = formatter != null ? formatter.getFillLinePosition(dataSet, mChart) : mChart.getYChartMin();
        float phaseY = mAnimator.getPhaseY();
        Path filled = mGenerateFilledPathBuffer;
        filled.reset();
        Entry first = dataSet.getEntryForIndex(bounds.min);
        filled.moveTo(first.getX(), fillMin);
        Entry last = first;
        for (int i = bounds.min; i <= bounds.min + bounds.range; i++) {
            last = dataSet.getEntryForIndex(i);
            filled.lineTo(last.getX(), last.getY() * phaseY);
        }
        filled.lineTo(last.getX(), fillMin);
        filled.close();
        trans.pathValueToPixel(filled);
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) drawFilledPath(c, filled, drawable);
        else drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
    }

    /** Draws the drawable clipped to the path, over the content area. */
    protected void drawFilledPath(Canvas c, Path filledPath, Drawable drawable) {
        int saved = c.save();
        c.clipPath(filledPath);
        drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
        drawable.draw(c);
        c.restoreToCount(saved);
    }

    /** Fills the path with the colour at this alpha (0..255). */
    protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int fillAlpha) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor((fillAlpha << 24) | (fillColor & 0xffffff));
        c.drawPath(filledPath, mRenderPaint);
    }
}
