// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A view that draws its line data: the axes fit all the points (the y axis with 10% of space
 * above and below), then grid, data sets and labels are drawn by replaceable renderers. It does
 * not zoom, scroll, animate or highlight, and draws no description or legend.
 */
public class LineChart extends View implements LineDataProvider {

    protected boolean mDrawGridBackground = false;
    protected Paint mGridBackgroundPaint;
    protected boolean mDrawBorders = false;
    protected Paint mBorderPaint;
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private LineData data;
    private String noDataText = "No chart data available.";
    private Paint infoPaint;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ChartAnimator animator = new ChartAnimator();
    private Transformer leftAxisTransformer;
    private Transformer rightAxisTransformer;
    private LineChartRenderer renderer;
    private XAxisRenderer xAxisRenderer;
    private YAxisRenderer axisRendererLeft;
    private YAxisRenderer axisRendererRight;
    /** Kept for the settings only: the stand-in has no touch handling. */
    private boolean scaleEnabled = true;
    private boolean dragEnabled = true;
    /** Kept for the setting only: the stand-in always fits the axes to all the data. */
    private boolean autoScaleMinMaxEnabled;
    private float extraTopOffset;
    private float extraBottomOffset;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(Utils.convertDpToPixel(12f));
        leftAxisTransformer = new Transformer(mViewPortHandler);
        rightAxisTransformer = new Transformer(mViewPortHandler);
        renderer = new LineChartRenderer(this, animator, mViewPortHandler);
        xAxisRenderer = new XAxisRenderer(mViewPortHandler, xAxis, leftAxisTransformer);
        axisRendererLeft = new YAxisRenderer(mViewPortHandler, axisLeft, leftAxisTransformer);
        axisRendererRight = new YAxisRenderer(mViewPortHandler, axisRight, rightAxisTransformer);
    }

    /** The text shown while there is no data. */
    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        infoPaint.setColor(color);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** Draws a border round the content area. */
    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** Border width in dp. */
    public void setBorderWidth(float width) {
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMaxEnabled = enabled;
    }

    /** Extra space in dp above the content area. */
    public void setExtraTopOffset(float offset) {
        extraTopOffset = Utils.convertDpToPixel(offset);
    }

    /** Extra space in dp below the content area. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = Utils.convertDpToPixel(offset);
    }

    public void setRenderer(LineChartRenderer renderer) {
        this.renderer = renderer;
    }

    public void setRendererLeftYAxis(YAxisRenderer renderer) {
        axisRendererLeft = renderer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        xAxisRenderer = renderer;
    }

    /** The value-to-pixel mapping of the given axis. */
    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? leftAxisTransformer : rightAxisTransformer;
    }

    /** Sets the data to draw; it shows on the next draw. */
    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    @Override
    public float getYChartMin() {
        // This stub reads the left axis only; MPAndroidChart returns the lower of the left and
        // right axis minimums.
        return axisLeft.mAxisMinimum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Data with no entries also shows the no-data text here; MPAndroidChart shows it only when
        // the data is null, and draws an empty chart otherwise.
        if (data == null || !data.hasEntries()) {
            if (!TextUtils.isEmpty(noDataText)) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            }
            return;
        }
        // The data's range and the offsets are refitted on every draw here, so changed entries
        // show after any redraw; MPAndroidChart fits them in notifyDataSetChanged, which setData
        // calls, and needs that call again after the entries change.
        prepare();
        drawGridBackground(canvas);
        xAxisRenderer.renderAxisLine(canvas);
        axisRendererLeft.renderAxisLine(canvas);
        axisRendererRight.renderAxisLine(canvas);
        xAxisRenderer.renderGridLines(canvas);
        axisRendererLeft.renderGridLines(canvas);
        axisRendererRight.renderGridLines(canvas);
        renderer.drawData(canvas);
        xAxisRenderer.renderAxisLabels(canvas);
        axisRendererLeft.renderAxisLabels(canvas);
        axisRendererRight.renderAxisLabels(canvas);
    }

    /** Fills the grid background and draws the border, each when it is turned on. */
    protected void drawGridBackground(Canvas c) {
        if (mDrawGridBackground) c.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        if (mDrawBorders) c.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
    }

    /** Fits the axes to the data, then sizes the content area to leave room for the labels. */
    private void prepare() {
        float yMin = data.getYMin();
        float yMax = data.getYMax();
        if (yMin == yMax) {
            yMin -= 1f;
            yMax += 1f;
        }
        float space = (yMax - yMin) * axisLeft.getSpacePercent();
        // Both y axes span all the data sets here, and both use the left axis's space percent; in
        // MPAndroidChart each y axis fits only the data sets that depend on it and uses its own
        // spacing.
        axisRendererLeft.computeAxis(yMin - space, yMax + space);
        axisRendererRight.computeAxis(yMin - space, yMax + space);
        float xMin = data.getXMin();
        float xMax = data.getXMax();
        if (xMin == xMax) {
            xMin -= 1f;
            xMax += 1f;
        }
        xAxisRenderer.computeAxis(xMin, xMax);

        float minOffset = Utils.convertDpToPixel(15f);
        float left = axisLeft.isEnabled() ? widestLabel(axisLeft) + axisLeft.getXOffset() * 2 : 0f;
        float right = axisRight.isEnabled() ? widestLabel(axisRight) + axisRight.getXOffset() * 2 : 0f;
        float labelHeight = xAxis.isEnabled() ? labelHeight(xAxis) + xAxis.getYOffset() : 0f;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        // The extra top and bottom offsets are added after the 15 dp minimum here, so they always
        // add space; MPAndroidChart adds them before taking the maximum, so they can fall inside
        // the minimum.
        mViewPortHandler.restrainViewPort(
                Math.max(minOffset, left),
                Math.max(minOffset, bottom ? 0f : labelHeight) + extraTopOffset,
                Math.max(minOffset, right),
                Math.max(minOffset, bottom ? labelHeight : 0f) + extraBottomOffset);
        leftAxisTransformer.prepareMatrix(xMin, xMax - xMin, axisLeft.mAxisMinimum, axisLeft.mAxisRange);
        rightAxisTransformer.prepareMatrix(xMin, xMax - xMin, axisRight.mAxisMinimum, axisRight.mAxisRange);
    }

    private float widestLabel(AxisBase axis) {
        Paint paint = new Paint();
        paint.setTextSize(axis.getTextSize());
        float widest = 0f;
        for (int i = 0; i < axis.mEntryCount; i++) {
            widest = Math.max(widest, paint.measureText(axis.getFormattedLabel(i)));
        }
        return widest;
    }

    private float labelHeight(AxisBase axis) {
        Paint paint = new Paint();
        paint.setTextSize(axis.getTextSize());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }
}
