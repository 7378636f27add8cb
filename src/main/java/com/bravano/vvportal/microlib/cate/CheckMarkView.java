/*
 * Draws a check mark as one stroked path: from the left edge at mid-height, down to the bottom a
 * third of the way across, then up to the top-right corner. onSizeChanged records the size that
 * onDraw uses, and setPaintColor recolors the mark and redraws it.
 */
package com.bravano.vvportal.microlib.cate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bravano.vvportal.device.DeviceUtil;

public class CheckMarkView extends View {

    private int viewWidth, viewHeight;
    private Paint paint;
    private Path path;
    private float strokeWidth;
    private float halfStroke;

    public CheckMarkView(Context context) {
        super(context);
        initPaint();
    }

    public CheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, DeviceUtil.getDisplayMetrics());
        // Each point is inset by half the stroke, so the 2dp line, which is centered on the path,
        // stays inside the view's bounds.
        halfStroke = strokeWidth / 2;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // The divisions are integer divisions. For a 30x21 px view with a 3 px stroke, the path
        // runs (1.5, 10) to (10, 19.5) to (28.5, 1.5).
        path.moveTo(0 + halfStroke, viewHeight / 2);
        path.lineTo(viewWidth / 3, viewHeight - halfStroke);
        path.lineTo(viewWidth - halfStroke,  0 + halfStroke);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
