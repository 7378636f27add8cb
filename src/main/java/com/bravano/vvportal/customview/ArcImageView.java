/*
 * Clips an image view so its bottom edge becomes a downward-bulging curve instead of a straight
 * line. The constructors read the curve depth and a color from styled attributes. onSizeChanged
 * stores the size and rebuilds the clip path, and onDraw clips the canvas to that path before the
 * image is drawn.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravano.vvportal.Styleables;

public class ArcImageView extends AppCompatImageView {
    // 弧形相关
    private int arcHeight;
    private Path arcPath;
    private int arcColor;
    private Paint arcPaint;

    // view尺寸
    private int viewHeight;
    private int viewWidth;

    public ArcImageView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public ArcImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public ArcImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ArcImageView);
        // Attribute index 0 gives the curve depth in pixels. With no value it is 0, so the sides
        // reach the bottom and the curve flattens into a straight edge.
        arcHeight = typedArray.getDimensionPixelSize(0, 0);
        arcColor = typedArray.getColor(1, 0);
        typedArray.recycle();
        arcPath = new Path();
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(arcColor);
    }

    private void updateArcPath() {
        arcPath.reset();
        arcPath.moveTo(0, 0);
        arcPath.lineTo(0, viewHeight - arcHeight);
        // The control point sits at bottom centre, so the curve's lowest point is at viewHeight -
        // arcHeight/2. With height 200 and arcHeight 40, the sides end at 160 and the middle
        // reaches 180.
        arcPath.quadTo(viewWidth / 2f, viewHeight, viewWidth, viewHeight - arcHeight);
        arcPath.lineTo(viewWidth, 0);
        arcPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping before super.onDraw hides every image pixel outside the path.
        canvas.clipPath(arcPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateArcPath();
    }
}
