/*
 * Draws a row of equal dots centred in the view. onMeasure asks for room for the dots, the gaps
 * and the padding, and onDraw recomputes the same geometry from the screen density on every draw.
 * selectFirst and selectSecond move the opaque dot and redraw only when it actually changes.
 */
package com.bravano.vvportal.customview.multimedia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The two-dot page indicator of the player screen (cover page and lyrics/playlist page): the dot of the page
 * shown is opaque, the other one faded.
 */
public class MultimediaCircleIndicator extends View {
    private static final int DOT_COUNT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the opaque dot; it starts at 0, the first page.
     */
    private int selected;

    public MultimediaCircleIndicator(Context context) {
        this(context, null);
    }

    public MultimediaCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void selectFirst() {
        select(0);
    }

    public void selectSecond() {
        select(1);
    }

    private void select(int index) {
        if (selected != index) {
            selected = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Each dot is 6 dp wide, with 6 dp between dots, so two dots need 18 dp. Example: at
        // density 3 that is 54 px, plus padding.
        int width = (int) (DOT_COUNT * 6 * density + (DOT_COUNT - 1) * 6 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (6 * density) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent's spec caps it or fixes it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 6 * density;
        float total = DOT_COUNT * 2 * radius + (DOT_COUNT - 1) * gap;
        // Centred across the whole width, padding not taken into account, and x starts at the
        // first dot's centre. Example: width 100 px at density 3 gives radius 9, gap 18 and total
        // 54. The first centre is at 23 + 9 = 32 and the second at 32 + 36 = 68.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            // The colour is set for each dot because one Paint is shared by both.
            paint.setColor(i == selected ? Color.WHITE : Color.argb(0x66, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
