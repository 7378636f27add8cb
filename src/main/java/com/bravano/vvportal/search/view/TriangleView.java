/*
 * Draws a filled triangle that spans the view's whole bounds and points in the direction given by
 * the shape attribute. The constructor reads the color and shape once from XML, onSizeChanged
 * records the current size, and onDraw rebuilds the path from those values on every draw. Shape 0
 * points up, 1 down, 2 left and 3 right.
 */
package com.bravano.vvportal.search.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.Styleables;

public class TriangleView extends View {
    /**
     * Set only by onSizeChanged and read by the path builders.
     */
    private int width;
    private int height;

    private final Paint paint;
    private final Path path;

    private int color;
    private int shape;

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        paint = new Paint();
        path = new Path();
    }
    
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.TriangleView);
        // index 0: fill color, index 1: triangle direction
        color = a.getColor(0, context.getResources().getColor(R.color.search_content_background));
        shape = a.getInt(1, 0);
        // Drawing for this view is switched to a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        a.recycle();
    }

    private void buildUpTriangle() {
        // Apex at the top centre; integer division puts it at 10 for a width of 21.
        path.moveTo(width / 2, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
    }

    private void buildDownTriangle() {
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width / 2, height);
    }

    private void buildLeftTriangle() {
        // Apex at the left middle, base along the right edge.
        path.moveTo(0, height / 2);
        path.lineTo(width, 0);
        path.lineTo(width, height);
    }

    private void buildRightTriangle() {
        // Apex at the right middle, base along the left edge.
        path.moveTo(0, 0);
        path.lineTo(width, height / 2);
        path.lineTo(0, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Clearing the path first stops each draw from adding to the previous triangle.
        path.reset();

        // A shape value outside 0 to 3 builds no triangle, so nothing is drawn.
        if (shape == 0) {
            buildUpTriangle();
        } else if (shape == 1) {
            buildDownTriangle();
        } else if (shape == 2) {
            buildLeftTriangle();
        } else if (shape == 3) {
            buildRightTriangle();
        }

        // Closing joins the third point back to the apex so the fill covers the whole triangle.
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }
}
