/*
 * Draws a rounded, stroked highlight box over a link. Callers give the position in unscaled page
 * coordinates, and the box is placed using the zoom scale and pivot from a ViewerState.
 * showImmediately and showAnimated both store the state, style the background from a
 * HighlightStyle, and then call applyLayout. applyLayout either writes the scaled margins and size
 * at once, or starts a 500 ms animator whose updates move from the current layout params to that
 * target. After cancel(), the next showAnimated jumps to the target instead of animating. The
 * parent must give this view MarginLayoutParams, because the code casts to them.
 */
package com.bravano.vvportal.viewer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.reader.page.link.model.HighlightStyle;
import com.bravano.vvportal.reader.book.state.ViewerState;

public class LinkHighlightView extends View implements ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator valueAnimator;

    private ViewerState pageView;

    /**
     * Zoom factor applied to the target rectangle. It is 1 on tablets when the state ignores
     * scale, and the state's scale otherwise.
     */
    private float scale;
    /**
     * Target rectangle in unscaled coordinates. onAnimationUpdate reads it on every frame.
     */
    public float left;
    public float top;
    public int width;
    public int height;

    /**
     * Layout params captured when an animation starts, used as its starting point.
     */
    private int originalLeft;
    private int originalTop;
    private int originalWidth;
    private int originalHeight;

    /**
     * Set by cancel(). It makes the next showAnimated skip the animation, and either show method
     * clears it.
     */
    private boolean canceled;

    public LinkHighlightView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initScale();
    }

    private void initScale() {
        scale = 1f;
    }

    private void applyLayout(float left, float top, int width, int height, boolean animated) {
        if (pageView == null)
            return;

        show();

        if (DeviceUtil.isTablet() && pageView.ignoreScale) {
            scale = 1.0f;
        } else {
            scale = pageView.scale;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;

        if (animated) {
            originalLeft = layoutParams.leftMargin;
            originalTop = layoutParams.topMargin;
            originalWidth = layoutParams.width;
            originalHeight = layoutParams.height;
            startAnimation();
        } else {
            float offsetX = pageView.pivotX;
            float offsetY = pageView.pivotY * (scale - 1f);
            // Scales the point about the pivot: left 100, pivotX 50 and scale 2 give 200 - 50 =
            // 150, which is 50 + (100 - 50) * 2. The top uses the same formula, with (scale - 1)
            // already folded into offsetY.
            int newLeft = (int) (left * scale - offsetX * (scale - 1f));
            int newTop = (int) (top * scale - offsetY);
            int newWidth = (int) (width * scale);
            int newHeight = (int) (height * scale);
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
            layoutParams.setMargins(newLeft, newTop, 0, 0);
            requestLayout();
            invalidate(newLeft, newTop, newLeft + newWidth, newTop + newHeight);
        }
    }

    private void startAnimation() {
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.setDuration(500L);
            valueAnimator.addUpdateListener(this);
        }

        ValueAnimator vat = valueAnimator;
        // A running animation is cancelled and started again from 0. Its start values were just
        // copied from the current params, which are the mid-animation values, so the box moves on
        // from where it stopped.
        if (vat.isStarted()) {
            vat.cancel();
        }
        vat.start();
    }

    private void applyStyle(HighlightStyle highlightStyle) {
        applyStyleTo(highlightStyle, this);
    }

    private void applyStyleTo(HighlightStyle highlightStyle, View view) {
        // Styling happens only when the display flag is 1. Otherwise the background is left as it
        // was.
        if (highlightStyle != null && view != null && highlightStyle.getDisplayFlag() == 1) {
            view.setVisibility(VISIBLE);

            // Colors are stored without a leading '#'. Color.parseColor throws
            // IllegalArgumentException if the text is not a color it accepts.
            String str1 = "#" + highlightStyle.getStrokeColor();
            int color1 = Color.parseColor(str1);
            int strokeColorRed = Color.red(color1);
            int strokeColorGreen = Color.green(color1);
            int strokeColorBlue = Color.blue(color1);
            // The alpha is a percentage mapped to 0–255 and truncated. Example: 50 gives 0.5 * 255
            // = 127.5, which becomes 127.
            int strokeAlpha = (int) ((highlightStyle.getStrokeAlpha() / 100f) * 255);
            int strokeColor = Color.argb(strokeAlpha, strokeColorRed, strokeColorGreen, strokeColorBlue);

            String str2 = "#" + highlightStyle.getFillColor();
            int color2 = Color.parseColor(str2);
            int fillColorRed = Color.red(color2);
            int fillColorGreen = Color.green(color2);
            int fillColorBlue = Color.blue(color2);
            int fillAlpha = (int) ((highlightStyle.getFillAlpha() / 100f) * 255);
            int fillColor = Color.argb(fillAlpha, fillColorRed, fillColorGreen, fillColorBlue);

            DisplayMetrics metrics = DeviceUtil.getDisplayMetrics();
            // A 3 dp stroke and a 5 dp corner radius are converted to pixels with the device
            // display metrics.
            int stroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
            int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);

            // Reuses this view's existing GradientDrawable when there is one, so repeated calls
            // restyle the same drawable.
            GradientDrawable background = (GradientDrawable) getBackground();
            if (background == null) {
                background = new GradientDrawable();
            }
            background.setColor(fillColor);
            background.setCornerRadius(cornerRadius);
            background.setStroke(stroke, strokeColor);

            view.setBackground(background);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void cancel() {
        canceled = true;
        if (valueAnimator != null && valueAnimator.isStarted()) {
            valueAnimator.cancel();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void showImmediately(float left, float top, int width, int height, HighlightStyle highlightStyle, ViewerState viewerState) {
        pageView = viewerState;
        canceled = false;
        applyStyle(highlightStyle);
        applyLayout(left, top, width, height, false);
    }

    public void showAnimated(float left, float top, int width, int height, HighlightStyle highlightStyle, ViewerState viewerState) {
        pageView = viewerState;
        boolean animated = true;
        if (canceled) {
            canceled = false;
            animated = false;
        }

        applyStyle(highlightStyle);
        applyLayout(left, top, width, height, animated);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The target is recomputed from the current scale and pivot on every frame, so changes to
        // the state during the animation are followed.
        float offsetX = pageView.pivotX;
        float offsetY = pageView.pivotY * (scale - 1f);
        int left = originalLeft;
        int top = originalTop;
        int width = originalWidth;
        int height = originalHeight;
        int newLeft = (int) (this.left * scale - offsetX * (scale - 1f));
        int newTop = (int) (this.top * scale - offsetY);
        int newWidth = (int) (this.width * scale);
        int newHeight = (int) (this.height * scale);
        float value = (float) valueAnimator.getAnimatedValue();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Linear interpolation between the start and the target: a start width of 100, a target of
        // 60 and value 0.5 give 80.
        layoutParams.width = (int) (width + (newWidth - width) * value);
        layoutParams.height = (int) (height + (newHeight - height) * value);
        layoutParams.setMargins((int) (left + (newLeft - left) * value), (int) (top + (newTop - top) * value), 0, 0);
        requestLayout();
    }
}
