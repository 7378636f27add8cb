/*
 * Draws a horizontal progress bar as a rounded rectangle filled from the left edge in proportion
 * to progress over max. The setters store the color, stub width, maximum or progress and request a
 * redraw. onSizeChanged records the size that onDraw uses.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravano.aFUEa02.R;

public class BookDownloadProgressBar extends View {
    private Paint paint;
    private int bgProgressColor;
    private int progressColor;
    private int max; // 最大值
    private float progress; // 当前进度
    /* (progress/max)*w（w为进度条的总长度） */
    // 添加的初始部分
    private int defProgress;
    // 尺寸变化
    private int viewHeight, viewWidth;
    private RectF progressRect;

    public BookDownloadProgressBar(Context context) {
        this(context, null);
    }

    public BookDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        defProgress = 20;
        progress = 0;
        progressColor = getResources().getColor(R.color.bs_progress_default);
        max = 100;
        progressRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A background color of 0 means none was set, so no fill is drawn behind the bar.
        if (bgProgressColor != 0)
            canvas.drawColor(bgProgressColor);

        float percent = progress / max;

        paint.setColor(progressColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // 画进度
        // 由于progress一开始应该有一个默认值，所以刚开始画的时候是用defProgress，而不是确定的progress
        // 画实际的进度
        if (progress == 0) {
            progressRect.set(0, 0, defProgress, viewHeight);
        } else {
            progressRect.set(0, 0, viewWidth * percent, viewHeight);
        }
        // Corners use a fixed 5 px radius in both directions.
        canvas.drawRoundRect(progressRect, 5, 5, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        this.viewWidth = w;
    }

    public synchronized void setBgProgressColor(int bgProgressColor) {
        this.bgProgressColor = bgProgressColor;
        invalidate();
    }

    public synchronized void setDefProgress(int defProgress) {
        this.defProgress = defProgress;
        invalidate();
    }

    public synchronized void setMax(int max) {
        // A negative maximum is rejected. An accepted value is used on the next redraw.
        if (max < 0)
            throw new IllegalArgumentException("max not less than 0");
        this.max = max;
    }

    public synchronized void setProgress(float progress) {
        if (progress < 0)
            throw new IllegalArgumentException("progress not less than 0");
        // Values above max are clamped to max, so the bar never exceeds full width. Negative
        // values throw instead.
        if (progress > max)
            progress = max;
        this.progress = progress;
        invalidate();
    }

    public synchronized void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }
}
