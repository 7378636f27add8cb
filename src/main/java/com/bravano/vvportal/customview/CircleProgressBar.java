/*
 * Draws a circular progress indicator: a filled disc in viewBgColor, then a full ring in
 * pbBgColor, then an arc in pbColor covering progress/max of a turn from the top. Colours, padding
 * and stroke width are read once in the constructor. onSizeChanged turns the view size into the
 * centre, radii and arc bounds that onDraw reads, so a size pass has to run before a draw. The
 * colour and progress setters redraw.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravano.vvportal.Styleables;

public class CircleProgressBar extends View {
    private final float strokeWidth;
    private final float padding;
    private final float arcInset;
    private int pbBgColor;
    private int pbColor;
    private float max;
    private float progress;
    private float centerX, centerY;
    private float ringRadius;

    private float outerRadius;
    private Paint paint;
    private RectF arcBounds;
    private int viewBgColor;

    private boolean ringVisible = true;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.CircleProgressBar);
        viewBgColor = a.getColor(4, 0);
        pbBgColor = a.getColor(0, 0);
        pbColor = a.getColor(1, 0);
        padding = a.getDimension(2, 0);
        strokeWidth = a.getDimension(3, 1);
        // Distance of the stroke's centre line in from the view edge. For padding 10 and stroke 4
        // it is 8; for padding 1 and stroke 4 it is 3.
        arcInset = padding > strokeWidth / 2 ? padding - strokeWidth / 2 : padding + strokeWidth / 2;
        a.recycle();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        progress = 0;
        // Progress starts at 0 out of 100 until setMax or setProgress change it.
        max = 100;
    }

    public void hideRing() {
        ringVisible = false;
        invalidate();
    }

    public void showRing() {
        ringVisible = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One Paint serves all three shapes, so style and colour are set again before each one.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(viewBgColor);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        if (ringVisible) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(pbBgColor);
            canvas.drawCircle(centerX, centerY, ringRadius, paint);
            paint.setColor(pbColor);
            // Fraction of a full turn. For max 100 and progress 25 this is 0.25, so the arc sweeps
            // 90 degrees.
            float sweep = progress / max;

            canvas.save();
            // Rotating -90 degrees about the centre moves the arc's 0-degree start from 3 o'clock
            // to 12 o'clock. save/restore keeps the rotation out of later drawing.
            canvas.rotate(-90, centerX, centerY);
            canvas.drawArc(arcBounds, 0, sweep * 360, false, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The disc fills the shorter side and the ring sits arcInset inside it. For a 200 x 100
        // view with arcInset 8: centre (100, 50), outerRadius 50, ringRadius 42.
        ringRadius = Math.min(h, w) / 2f - arcInset;
        outerRadius = Math.min(h, w) / 2f;
        arcBounds = new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius,
                centerY + ringRadius);
    }

    /**
     * Does not redraw or clamp the current progress again; onDraw and later setProgress calls use
     * the new max.
     */
    public synchronized void setMax(float max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized void setPbBgColor(int pbBgColor) {
        this.pbBgColor = pbBgColor;
        invalidate();
    }

    public synchronized void setPbColor(int pbColor) {
        this.pbColor = pbColor;
        invalidate();
    }

    /**
     * Clamps to 0..max using the max set at call time. With max 100, -5 becomes 0 and 130 becomes
     * 100.
     */
    public synchronized void setProgress(float progress) {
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
     * This setter does not call invalidate, so the colour appears at the next redraw.
     */
    public void setViewBgColor(int viewBgColor) {
        this.viewBgColor = viewBgColor;
    }
}
