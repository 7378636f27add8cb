/*
 * An image view whose onDraw paints only a white filled shape: a rectangle whose top edge is
 * replaced by a curve dipping toward the middle. The whole view is also shifted upward.
 * onSizeChanged stores the size and builds the path once it is known, and onDraw fills it.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 图片下底边用一个角度切下去
 */
public class ImgCutView extends AppCompatImageView {

    private final Paint fillPaint;
    private final Path clipPath;

    private int width;
    private int height;

    public ImgCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clipPath = new Path();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeWidth(1f);
    }

    private void buildCutPath() {
        // Both angles are in degrees: angleM sets the curve's control point, angleC sets the
        // upward shift.
        double angleM = 14d;
        double angleC = 7.5d;

        /**
         * 控制点，贝塞尔曲线
         */
        double mY = width / 2f * Math.tan(Math.toRadians(angleM));

        // Lifts the view by half the width times tan 7.5°, about 26 px for a width of 400.
        setTranslationY(-(float) (width / 2f * Math.tan(Math.toRadians(angleC))));

        clipPath.moveTo(0, 0);
        clipPath.lineTo(0, height);
        clipPath.lineTo(width, height);
        clipPath.lineTo(width, 0);
        // Quadratic curve from the top-right corner back to the top-left through control point
        // (width/2, mY). Its midpoint lies at mY/2, about 25 px down for width 400, where mY is
        // about 50.
        clipPath.quadTo(width / 2f, (float) mY, 0, 0);
        clipPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(clipPath, fillPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        buildCutPath();
    }
}
