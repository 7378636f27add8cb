/*
 * Draws a horizontal progress bar on a canvas: a background fill, then a progress fill whose width
 * is progress/max of the view width. Colours and corner radii come from attributes, the size is
 * captured in onSizeChanged, and each setter stores its value and redraws through invalidate.
 * Progress starts at 0 out of a max of 100.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravano.vvportal.Styleables;

public class RoundRectProgressBar extends View {
    private float max;
    private float progress;
    private int viewHeight, viewWidth;
    private int bgColor;
    private int progressColor;
    private float progressRadius;
    private final float bgRadius;
    private RectF rect;
    private Paint paint;

    public RoundRectProgressBar(Context context) {
        this(context, null);
    }

    public RoundRectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.RoundRectProgressBar);
        bgColor = ta.getColor(0, Color.TRANSPARENT);
        progressColor = ta.getColor(2, Color.TRANSPARENT);
        progressRadius = ta.getDimension(3, 0);
        bgRadius = ta.getDimension(1, 0);
        ta.recycle();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);

        progress = 0;
        max = 100;

        rect = new RectF();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: max 100, progress 30 and width 200 give percent 0.3 and a fill 60 px wide.
        float percent = progress / max;

        //画背景
        if (bgRadius != 0) {
            paint.setColor(bgColor);
            rect.set(0, 0, viewWidth, viewHeight);
            canvas.drawRoundRect(rect, bgRadius, bgRadius, paint);
        } else {
            // With no background radius, drawColor fills the whole canvas rather than a rounded
            // shape.
            canvas.drawColor(bgColor);
        }

        rect.set(0, 0, viewWidth * percent, viewHeight);
        paint.setColor(progressColor);
        canvas.drawRoundRect(rect, progressRadius, progressRadius, paint);

        if (bgRadius == 0) {
            // With a square background, this rect repaints the left half of the fill so only its
            // right end stays rounded; for a 60 px fill, 0 to 30 px is square.
            canvas.drawRect(0, 0, viewWidth * percent * 0.5f, viewHeight, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw uses these; before the first size change both are 0 and nothing shows.
        viewHeight = h;
        viewWidth = w;
    }

    public synchronized void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    /**
     * 设置最大进度
     */
    public synchronized void setMax(float max) {
        // Only stores max; progress already set is not re-clamped, and the bar shows the new max
        // on its next redraw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;

    }

    /**
     * 设置当前进度
     */
    public synchronized void setProgress(float progress) {
        // Clamps to 0..max: with max 100, 150 becomes 100 and -5 becomes 0.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }

        this.progress = progress;

        invalidate();
    }

    /**
     * 设置进度条颜色
     */
    public synchronized void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }
}
