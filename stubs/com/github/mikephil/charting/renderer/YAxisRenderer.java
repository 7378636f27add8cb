// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a vertical axis: horizontal grid lines and labels beside the content area.
 */
public class YAxisRenderer extends AxisRenderer {

    protected YAxis mYAxis;
    protected Path mRenderGridLinesPath = new Path();
    protected Paint mZeroLinePaint;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
        mZeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mZeroLinePaint.setStyle(Paint.Style.STROKE);
        // Taken once from the grid settings here; the library sets the zero line's colour and
        // width from the axis's own zero line settings each time it draws it.
        mZeroLinePaint.setColor(yAxis.getGridColor());
        mZeroLinePaint.setStrokeWidth(yAxis.getGridLineWidth());
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        // Only the enabled switch is checked; the library also skips when labels are off.
        if (!mYAxis.isEnabled()) return;
        float[] positions = getTransformedPositions();
        Paint paint = labelPaint();
        float xOffset = mYAxis.getXOffset();
        float yOffset = Utils.calcTextHeight(paint, "A") / 2.5f + mYAxis.getYOffset();
        float xPos;
        // Labels are always outside the content area here; the library can also draw them inside
        // it by the axis's label position.
        if (mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            xPos = mViewPortHandler.contentLeft() - xOffset;
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
            xPos = mViewPortHandler.contentRight() + xOffset;
        }
        drawYLabels(c, xPos, positions, yOffset);
    }

    /** Draws each label at its value's height, moved down by offset to centre it on the line. */
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        int from = mYAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
        int to = mYAxis.isDrawTopYLabelEntryEnabled() ? mYAxis.mEntryCount : (mYAxis.mEntryCount - 1);
        for (int i = from; i < to; i++) {
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled()) return;
        if (mYAxis.isDrawGridLinesEnabled()) {
            int clipRestoreCount = c.save();
            c.clipRect(getGridClippingRect());
            float[] positions = getTransformedPositions();
            mGridPaint.setColor(mYAxis.getGridColor());
            mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
            mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
            Path gridLinePath = mRenderGridLinesPath;
            gridLinePath.reset();
            for (int i = 0; i < positions.length; i += 2) {
                c.drawPath(linePath(gridLinePath, i, positions), mGridPaint);
                gridLinePath.reset();
            }
            c.restoreToCount(clipRestoreCount);
        }
        if (mYAxis.isDrawZeroLineEnabled()) drawZeroLine(c);
    }

    /** The content area grown by the grid line width above and below, so edge lines show whole. */
    public RectF getGridClippingRect() {
        RectF rect = new RectF(mViewPortHandler.getContentRect());
        rect.inset(0f, -mYAxis.getGridLineWidth());
        return rect;
    }

    /** The label values as x,y pixel pairs (only y is of use). */
    protected float[] getTransformedPositions() {
        float[] positions = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = mYAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);
        return positions;
    }

    /** Adds the grid line at the pair starting at index i to the path, across the content area. */
    protected Path linePath(Path p, int i, float[] positions) {
        p.moveTo(mViewPortHandler.contentRight(), positions[i + 1]);
        p.lineTo(mViewPortHandler.contentLeft(), positions[i + 1]);
        return p;
    }

    /** Draws a line across the content area at the value 0. */
    protected void drawZeroLine(Canvas c) {
        float[] zero = new float[]{0f, 0f};
        mTrans.pointValuesToPixel(zero);
        c.drawLine(mViewPortHandler.contentLeft(), zero[1], mViewPortHandler.contentRight(), zero[1], mZeroLinePaint);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) return;
        float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), axisLinePaint());
    }
}
