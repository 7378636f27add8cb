/*
 * Keeps two matrices. fitMatrix is rebuilt whenever the drawable or the view size changes, and
 * matrix is the transform actually shown, which gestures change starting from the fit. Zoom is
 * matrix's x scale divided by fitMatrix's, so the 1x-4x bounds are relative to the fitted picture,
 * not to the bitmap's pixels. Every touch event goes to both the scale detector and the gesture
 * detector, and each change is pushed to the view with setImageMatrix.
 */
package com.bravano.vvportal.epubx.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view of the reader's picture viewer: the picture starts fitted to the view, two
 * fingers zoom it (1x to 4x), one finger moves a zoomed picture, a double tap fits it again and
 * a single tap is a click.
 */
public class PinchImageView extends AppCompatImageView {

    /**
     * Largest zoom, measured against the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final Matrix fitMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused so no array is allocated on each gesture event.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw through setImageMatrix instead of fitting the picture itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the new zoom to 1-4x. For example, at 3.5x a factor of 1.2 wants 4.2,
                // which is held at 4, so the applied factor is 4/3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, currentScale() * d.getScaleFactor()));
                float factor = target / currentScale();
                // Scaling about the fingers' focus point keeps the point under the fingers in
                // place.
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At fitted size a drag does nothing; it only moves a zoomed picture.
                if (currentScale() > 1f) {
                    // The scroll distances are the previous position minus the current one, so
                    // they are negated to make the picture follow the finger.
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Drops any zoom and pan and returns to the fitted view.
                fit();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps go through performClick, so click listeners and accessibility handle
                // them as ordinary clicks.
                return performClick();
            }
        });
    }

    /** Zoom relative to the fitted picture. */
    private float currentScale() {
        // Both x scales are read in turn through the shared values array. With no usable drawable,
        // fitMatrix is the identity with scale 1, so the zoom equals matrix's own scale.
        matrix.getValues(values);
        float current = values[Matrix.MSCALE_X];
        fitMatrix.getValues(values);
        return values[Matrix.MSCALE_X] == 0 ? 1f : current / values[Matrix.MSCALE_X];
    }

    /** Fits the whole picture into the view, centred. */
    private void fit() {
        Drawable d = getDrawable();
        // Reset first, so a missing drawable or an unmeasured view leaves the identity matrix.
        fitMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // The smaller ratio keeps the whole picture inside the view. For example, a 2000x1000
            // picture in a 1000x1500 view gives min(0.5, 1.5) = 0.5, draws 1000x500 and is offset
            // by (0, 500).
            float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            fitMatrix.postScale(scale, scale);
            fitMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
                    (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
        }
        // Any current zoom or pan is discarded whenever the fit is rebuilt.
        matrix.set(fitMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture always starts fitted.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is rebuilt after every resize.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the view receiving the rest of the
        // gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
