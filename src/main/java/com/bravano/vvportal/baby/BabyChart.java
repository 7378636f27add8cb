/*
 * A line chart with a one-pixel rounded border, a caption above the plot's top-left corner, no
 * legend or right axis, and no zooming or dragging. initChart runs from every constructor and
 * installs three custom renderers. XLabelRenderer shifts the edge x labels, and LeftAxisRenderer
 * nudges the end y labels and skips the outermost grid lines. AreaRenderer fills the band between
 * a dataset and a second dataset that the caller attaches, wrapped in ChartDataSource, as the
 * first one's fill formatter. onDraw then paints the border and the caption over what the library
 * drew.
 */
package com.bravano.vvportal.baby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * 父母宝宝-图表类
 */
public class BabyChart extends LineChart {

    /**
     * Caption drawn above the plot's top-left corner; it is empty until setLabelTop is called, so
     * by default nothing shows.
     */
    private String labelText = "";

    /**
     * Carries the lower-boundary dataset of a filled band and is set as the upper dataset's fill
     * formatter so AreaRenderer can reach it; buildAreaPath does not use the 0 returned by
     * getFillLinePosition.
     */
    public static class ChartDataSource implements IFillFormatter {
        private final ILineDataSet dataSet;

        public ChartDataSource(ILineDataSet dataSet) {
            this.dataSet = dataSet;
        }

        @Override
        public float getFillLinePosition(ILineDataSet ignored, LineDataProvider dataProvider) {
            return 0f;
        }

        /**
         * The cast requires the wrapped set to be a LineDataSet. With no set this returns null,
         * and buildAreaPath then fails with a NullPointerException.
         */
        public List<Entry> getEntries() {
            if (dataSet != null)
                return ((LineDataSet) dataSet).getValues();
            return null;
        }
    }

    private float borderWidth;
    private float cornerRadius;
    private int borderColor;
    private Paint labelPaint;
    private float labelTextSize;
    private float labelBottomOffset;

    public BabyChart(Context context) {
        super(context);
        initChart();
    }

    public BabyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    public BabyChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChart();
    }

    /**
     * 各项设置见注释
     */
    private void initChart() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Sizes below become pixels here: at density 3 and default font scale, the 4 dp radius is
        // 12 px, the 11 sp text 33 px and the 10 dp gap 30 px. The border stays exactly 1 px
        // because it is given in pixels.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 外边框粗度
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, displayMetrics);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        // 圆角半径
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
        // label字体大小
        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, displayMetrics);
        // label与内容区上边沿的距离
        labelBottomOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
        // 边框色值
        borderColor = getResources().getColor(com.bravano.aFUEa02.R.color.c_fd6a88);
        getResources().getColor(com.bravano.aFUEa02.R.color.c_fef0f3);
        // 图表占位字符串
        setNoDataText("暂无数据");
        // 占位字符串颜色
        setNoDataTextColor(Color.BLACK);
        // 不显示图表描述文字
        getDescription().setEnabled(false);
        // 边框可见
        setDrawBorders(true);
        // 边框粗度
        setBorderWidth(borderWidth);
        // 边框颜色
        setBorderColor(borderColor);
        // 隐藏图例
        getLegend().setEnabled(false);
        setScaleEnabled(false);
        // 不可滑动
        setDragEnabled(false);
        // 根据数据自动调整最大最小值
        setAutoScaleMinMaxEnabled(true);
        // 内容上下方额外留白
        setExtraTopOffset(20);
        // The 20 extra on top leaves room for the caption that onDraw places above the content
        // area.
        setExtraBottomOffset(10);
        // 底下横行坐标轴
        {
            XAxis xAxis = getXAxis();
            // 底部对齐
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setYOffset(12f);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            // 强制 7个 label
            xAxis.setLabelCount(7, true);
            // 0 使用 gr_label0，其余取整后填入 gr_label
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float v) {
                    // With 7 labels forced, values are spread evenly between axis minimum and
                    // maximum and need not be whole. The cast truncates, so over 0 to 10 the
                    // values 1.67 and 3.33 show as 1 and 3. Only an exact 0 uses gr_label0.
                    if (v == 0) return getContext().getString(com.bravano.aFUEa02.R.string.gr_label0);
                    return getContext().getString(com.bravano.aFUEa02.R.string.gr_label, (int) v);
                }
            });
            xAxis.setXOffset(10f);
        }
        // 右侧坐标轴
        {
            YAxis rightAxis = getAxisRight();
            rightAxis.setEnabled(false);
        }
        // 纵向坐标轴
        {
            YAxis leftAxis = getAxisLeft();
            // 强制 5个 label
            leftAxis.setLabelCount(5, true);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawGridLines(true);
            leftAxis.setTextSize(10f);
        }
        // With this renderer, linear fills go through AreaRenderer.drawLinearFill, so any data set
        // drawn filled needs a ChartDataSource as its fill formatter or the cast there throws.
        setRenderer(new AreaRenderer(this, getAnimator(), getViewPortHandler()));
        // 左侧坐标轴
        setRendererLeftYAxis(new LeftAxisRenderer(getViewPortHandler(), getAxisLeft(), getTransformer(YAxis.AxisDependency.LEFT)));
        // 横向坐标label
        setXAxisRenderer(new XLabelRenderer(getViewPortHandler(), getXAxis(), getTransformer(YAxis.AxisDependency.LEFT)));
        // 左上角 label 画笔
        labelPaint = new Paint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
    }

    @Override
    protected void drawGridBackground(Canvas canvas) {
        // The border is a rounded rectangle around the content area with cornerRadius on both
        // axes; anti-aliasing smooths its curved corners.
        if (mDrawGridBackground)
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        if (mDrawBorders) {
            mBorderPaint.setAntiAlias(true);
            canvas.drawRoundRect(mViewPortHandler.getContentRect(), cornerRadius, cornerRadius, mBorderPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing it after super.onDraw puts the rounded border on top of the plotted lines and
        // fills.
        drawGridBackground(canvas);
        // 绘制左上角 label
        ViewPortHandler head = getViewPortHandler();
        // The baseline sits labelBottomOffset above the content top, starting at the content's
        // left edge.
        canvas.drawText(labelText, head.contentLeft(), head.contentTop() - labelBottomOffset, labelPaint);
    }

    /**
     * Takes a string resource id. The text appears on the next draw, since this method does not
     * request one.
     */
    public void setLabelTop(int res) {
        labelText = getResources().getString(res);
    }

    /**
     * 改造图表横向轴的 label 绘制，调整首尾 label 的位置
     */
    public static class XLabelRenderer extends XAxisRenderer {

        public XLabelRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void drawLabels(Canvas canvas, float y, MPPointF anchor) {
            float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();
            boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();
            // Positions hold x,y pairs, so the array is twice the entry count and only even slots
            // get axis values; the y slots stay 0.
            int labelCount = mXAxis.mEntryCount * 2;
            float[] positions = new float[labelCount];
            for (int i = 0; i < positions.length; i += 2) {
                if (centeringEnabled)
                    positions[i] = mXAxis.mCenteredEntries[i / 2];
                else
                    positions[i] = mXAxis.mEntries[i / 2];
            }
            mTrans.pointValuesToPixel(positions);
            for (int i = 0; i < positions.length; i += 2) {
                float x = positions[i];
                if (mViewPortHandler.isInBoundsX(x)) {
                    ValueFormatter formatter = mXAxis.getValueFormatter();
                    // The text always comes from mEntries, even when centering takes the drawn
                    // position from mCenteredEntries.
                    String label = formatter.getAxisLabel(mXAxis.mEntries[i / 2], mXAxis);
                    // 保证首尾 label 显示完整
                    if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                        // The last label moves left by half its width only if it is wider than
                        // twice the right offset and would run past the chart width. A lone label
                        // counts as the first.
                        if (i / 2 == (mXAxis.mEntryCount - 1) && mXAxis.mEntryCount > 1) {
                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            if (width > mViewPortHandler.offsetRight() * 2 && x + width > mViewPortHandler.getChartWidth())
                                x -= width / 2;
                        } else if (i == 0) {
                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            x += width / 2f;
                        }
                    }
                    // The first label gets another half width here, so with clipping avoidance it
                    // lands a full width right of its tick, otherwise half: a 30 px label at tick
                    // 50 is centred at 80 or 65.
                    drawLabel(canvas, label, i == 0 ? x + Utils.calcTextWidth(mAxisLabelPaint, label) / 2f : x, y, anchor, labelRotationAngleDegrees);
                }
            }
        }
    }

    /**
     * 改造左侧坐标轴的绘制
     */
    public static class LeftAxisRenderer extends YAxisRenderer {

        public LeftAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
            super(viewPortHandler, yAxis, trans);
        }

        @Override
        protected void drawYLabels(Canvas canvas, float fixedPosition, float[] positions, float offset) {
            int from = mYAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
            int to = mYAxis.isDrawTopYLabelEntryEnabled() ? mYAxis.mEntryCount : (mYAxis.mEntryCount - 1);
            for (int i = from; i < to; i++) {
                String label = mYAxis.getFormattedLabel(i);
                float y;
                // Positions interleave x and y, so i*2+1 is the entry's y pixel, and screen y
                // grows downward. The bottom entry is lifted by offset, the last drawn one is
                // lowered by three offsets, the rest by one. With offset 5 and a line at 100 they
                // land at 95, 115 and 105.
                if (i == 0)
                    y = positions[i * 2 + 1] - offset;
                else if (i == (to - 1))
                    y = positions[i * 2 + 1] + offset * 3;
                else
                    y = positions[i * 2 + 1] + offset;
                canvas.drawText(label, fixedPosition, y, mAxisLabelPaint);
            }
        }

        @Override
        public void renderGridLines(Canvas canvas) {
            if (!mYAxis.isEnabled()) return;
            if (mYAxis.isDrawGridLinesEnabled()) {
                // Grid lines are clipped to the grid clipping rectangle; restoring before
                // drawZeroLine leaves the zero line unclipped.
                int clipRestoreCount = canvas.save();
                canvas.clipRect(getGridClippingRect());
                float[] positions = getTransformedPositions();
                mGridPaint.setColor(mYAxis.getGridColor());
                mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
                mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
                Path gridLinePath = mRenderGridLinesPath;
                gridLinePath.reset();
                // 跳过首尾两条网格线
                for (int i = 0; i < positions.length; i += 2) {
                    // With the label count forced to 5, the first and last entries sit at the axis
                    // minimum and maximum. Those are the content area's bottom and top edges,
                    // which the rounded border already outlines.
                    if (i == 0 || i == positions.length - 2) continue;
                    linePath(gridLinePath, i, positions);
                    canvas.drawPath(gridLinePath, mGridPaint);
                    gridLinePath.reset();
                }
                canvas.restoreToCount(clipRestoreCount);
            }
            if (mYAxis.isDrawZeroLineEnabled())
                drawZeroLine(canvas);
        }
    }

    /**
     * 改造折线图填充区域的绘制
     */
    public static class AreaRenderer extends LineChartRenderer {

        public AreaRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        /**
         * Generates the path that is used for filled drawing.
         *
         * @param dataSet        The dataset from which to read the entries.
         * @param startIndex     The index from which to start reading the dataset
         * @param endIndex       The index from which to stop reading the dataset
         * @param outputPath     The path object that will be assigned the chart data.
         */
        private void buildAreaPath(ILineDataSet dataSet, int startIndex, int endIndex, Path outputPath) {
            // 下边界取自填充格式器中的数据集
            List<Entry> entries = ((ChartDataSource) dataSet.getFillFormatter()).getEntries();
            // 动画的 Y 方向进度
            float phaseY = mAnimator.getPhaseY();
            outputPath.reset();

            // The outline starts at the first point's x with the lower set's first y, not scaled
            // by phaseY. It rises to the upper point, follows the upper points, then runs back
            // along the lower points from endIndex to startIndex + 1. The lower set must be
            // index-aligned and hold at least endIndex + 1 entries.
            Entry entry = dataSet.getEntryForIndex(startIndex);
            // 填充区域起点
            outputPath.moveTo(entry.getX(), entries.get(0).getY());
            outputPath.lineTo(entry.getX(), entry.getY() * phaseY);

            // 沿当前数据集连线
            for (int x = startIndex + 1; x <= endIndex; x++) {
                entry = dataSet.getEntryForIndex(x);
                outputPath.lineTo(entry.getX(), entry.getY() * phaseY);
            }

            // 沿下边界数据集反向连回
            for (int i = endIndex; i > startIndex; i--) {
                entry = entries.get(i);
                outputPath.lineTo(entry.getX(), entry.getY() * phaseY);
            }

            // close up
            outputPath.close();
        }

        @Override
        protected void drawDataSet(Canvas canvas, ILineDataSet dataSet) {
            super.drawDataSet(canvas, dataSet);
        }

        @Override
        protected void drawLinearFill(Canvas canvas, ILineDataSet dataSet, Transformer trans, BarLineScatterCandleBubbleRenderer.XBounds bounds) {
            // 每批最多 128 个点，分批生成填充路径
            Path filled = mGenerateFilledPathBuffer;
            // Consecutive batches share their boundary point. With min 0 and range 300 the paths
            // cover 0–128, 128–256 and 256–300. The fourth pass starts at 384, past its capped end
            // of 300, so it draws nothing and the loop stops.
            int dataSetIndex = bounds.min;
            int to = bounds.range + dataSetIndex;
            int drawCount = 0;
            int currentStartIndex;
            int currentEndIndex;

            do {
                currentStartIndex = dataSetIndex + drawCount * 128;
                currentEndIndex = currentStartIndex + 128;
                currentEndIndex = (currentEndIndex > to) ? to : currentEndIndex;
                if (currentStartIndex <= currentEndIndex) {
                    buildAreaPath(dataSet, currentStartIndex, currentEndIndex, filled);
                    trans.pathValueToPixel(filled);
                    // A fill drawable, when set, replaces the fill colour and alpha.
                    Drawable drawable = dataSet.getFillDrawable();
                    if (drawable != null) {
                        drawFilledPath(canvas, filled, drawable);
                    } else {
                        int color = dataSet.getFillColor();
                        drawFilledPath(canvas, filled, color, dataSet.getFillAlpha());
                    }
                }
                drawCount++;
            } while (currentStartIndex <= currentEndIndex);
        }
    }
}
