/*
 * A FrameLayout that paints a rounded, shadowed bubble behind its children, with a triangular
 * pointer on one side. Padding does double duty: the bubble body is the view inset by padding, and
 * the padding on the pointer's side sets the pointer's size. onSizeChanged computes the body
 * rectangle and places the pointer's base point at the middle of the chosen side, shifted by
 * triangleOffset. onDraw rebuilds one path from the rounded body and the triangle and fills it
 * with the shadowed paint.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.bravano.vvportal.Styleables;

public class BubbleLayout extends FrameLayout {

    private Paint paint;

    private Path path;
    private RectF rect;

    private int radius;

    // 1 left, 2 top, 3 right, 4 bottom
    private int arrowDirection;

    /**
     * Midpoint of the pointer's base on the body's edge. It stays at (0,0) until the first size
     * change.
     */
    private Point arrowPoint;

    /**
     * Shift of the pointer along its side in pixels, along x for top and bottom and along y for
     * left and right.
     */
    private int triangleOffset;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.BubbleLayout);
        int backgroundColor = ta.getColor(0, Color.WHITE);
        // Attribute indices: 0 is the fill color (white by default), 4 the shadow color, 5 the
        // shadow radius, 3 the corner radius, 1 the direction (bottom by default) and 2 the
        // pointer offset.
        int shadowColor = ta.getColor(4, Color.parseColor("#999999"));
        // COMPLEX_UNIT_PX returns the value unchanged, so the default shadow radius is 4 pixels.
        int shadowRadius = ta.getDimensionPixelSize(5, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 4, getResources().getDisplayMetrics()));

        radius = ta.getDimensionPixelSize(3, 0);
        arrowDirection = ta.getInt(1, 4);
        triangleOffset = ta.getDimensionPixelOffset(2, 0);

        ta.recycle();
        paint = new Paint();
        //设置抗锯齿
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        //阴影部分
        paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        path = new Path();
        rect = new RectF();

        arrowPoint = new Point();

        // FrameLayout skips onDraw by default, so clearing that flag is what makes the bubble
        // paint. The software layer lets the paint's shadow layer render on the path.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void drawBottomArrow(final Canvas canvas) {
        // The pointer reaches half the bottom padding below the body, with a base as wide as the
        // padding. With padding 20 and a base point at (100,180), the points are (110,180),
        // (100,190) and (90,180). Zero padding draws nothing, body included.
        final int arrowHeight = getPaddingBottom();
        if (arrowHeight == 0) return;

        path.addRoundRect(rect, radius, radius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x + arrowHeight / 2, arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y + arrowHeight / 2);
        path.lineTo(arrowPoint.x - arrowHeight / 2, arrowPoint.y);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawLeftArrow(final Canvas canvas) {
        final int arrowWidth = getPaddingLeft();
        if (arrowWidth == 0) return;

        path.addRoundRect(rect, radius, radius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x, arrowPoint.y - arrowWidth / 2);
        path.lineTo(arrowPoint.x - arrowWidth / 2, arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y + arrowWidth / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void applyTriangleOffset() {
        switch (arrowDirection) {
            case 1: { // left
                // Left and right pointers slide vertically, top and bottom ones horizontally. The
                // offset is added to the current point rather than resetting it.
                arrowPoint.y += triangleOffset;
                break;
            }
            case 2: { // top
                arrowPoint.x += triangleOffset;
                break;
            }
            case 3: { // right
                arrowPoint.y += triangleOffset;
                break;
            }
            case 4: { // bottom
                arrowPoint.x += triangleOffset;
                break;
            }
        }
    }

    private void drawRightArrow(final Canvas canvas) {
        final int arrowWidth = getPaddingRight();
        if (arrowWidth == 0) return;

        path.addRoundRect(rect, radius, radius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x, arrowPoint.y - arrowWidth / 2);
        path.lineTo(arrowPoint.x + arrowWidth / 2, arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y + arrowWidth / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawTopArrow(final Canvas canvas) {
        final int arrowHeight = getPaddingTop();
        if (arrowHeight == 0) return;

        path.addRoundRect(rect, radius, radius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x + arrowHeight / 2, arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y - arrowHeight / 2);
        path.lineTo(arrowPoint.x - arrowHeight / 2, arrowPoint.y);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setArrowBottom() {
        // Only the direction changes here. arrowPoint keeps its previous position until the next
        // onSizeChanged recomputes it.
        this.arrowDirection = 4;
        invalidate();
    }

    public void setArrowTop() {
        this.arrowDirection = 2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 箭头没设置
        if (arrowPoint.x <= 0 || arrowPoint.y <= 0) return;
        path.reset();
        switch (arrowDirection) {
            case 1: {
                drawLeftArrow(canvas);
                break;
            }
            case 3: {
                drawRightArrow(canvas);
                break;
            }
            case 4: {
                drawBottomArrow(canvas);
                break;
            }
            case 2: {
                drawTopArrow(canvas);
                break;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = w - getPaddingRight();
        rect.bottom = h - getPaddingBottom();

        switch (arrowDirection) {
        case 2: {
            arrowPoint.x = w / 2;
            arrowPoint.y = getPaddingTop();
            break;
        }
        case 4: {
            arrowPoint.x = w / 2;
            arrowPoint.y = h - getPaddingBottom();
            break;
        }
        case 1: {
            arrowPoint.x = getPaddingLeft();
            arrowPoint.y = h / 2;
            break;
        }
        case 3: {
            arrowPoint.x = w - getPaddingRight();
            arrowPoint.y = h / 2;
            break;
        }
        }

        // The offset is applied after the point is reset to the side's middle, so each size change
        // lands at the middle plus the offset.
        if (triangleOffset != 0) {
            applyTriangleOffset();
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Changes the bubble's fill color rather than the view's background drawable.
        this.paint.setColor(backgroundColor);
        invalidate();
    }

    public void setTriangleOffset(int triangleOffset) {
        this.triangleOffset = triangleOffset;
        // The new offset is added to the current point at once. If an offset was already applied,
        // both count until the next size change.
        applyTriangleOffset();
        invalidate();
    }

}
