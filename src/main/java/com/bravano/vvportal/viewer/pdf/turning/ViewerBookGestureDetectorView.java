/*
 * Watches every touch on the page area before its children do, then passes the event on unchanged.
 * Each event goes to a pinch detector and, when no pinch is running, to a tap/scroll detector.
 * Recognised gestures go to a ViewerGestureListener: edge and centre taps, centre double taps and
 * long presses, plus scrolls and scales while zoom is enabled in the shared ViewerState. A
 * pointer-count mode keeps one-finger scrolling apart from two-finger scaling. Taps over areas the
 * listener reports as excluded or blocked are not treated as page taps.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.bravano.vvportal.reader.book.state.ViewerState;

public class ViewerBookGestureDetectorView extends RelativeLayout {
    /**
     * Must be set before the first touch, because ACTION_DOWN writes its scrolled flag.
     */
    private ViewerState bookState;

    private ViewerGestureListener gestureListener;

    // 0: no pointer, 1: single pointer, 2: multiple pointers
    private int touchMode;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float focusX;
    private float focusY;
    /**
     * Read once, on the first event after layout gives a nonzero width, and kept afterwards.
     */
    private int viewWidth;

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false leaves the detector's previous span unchanged, so each factor is
            // measured from the span at pinch start; e.g. fingers spreading from 200 to 300 px
            // give 1.5.
            if (bookState.zoomEnabled && touchMode == 2 && detector.isInProgress()) {
                float scale = detector.getScaleFactor();
                if (gestureListener != null)
                    gestureListener.onScale2(scale, focusX, focusY);
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The focus is fixed at pinch start and reused for every onScale2, so the zoom centre
            // doesn't drift.
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            if (gestureListener != null)
                gestureListener.onScaleBegin2(focusX, focusY);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);

            if (gestureListener != null)
                gestureListener.onScaleEnded();

        }
    }

    private class TapScrollListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDown(MotionEvent e) {
            if (gestureListener != null)
                gestureListener.onDown2(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps near the edges are ignored.
            if (isInCenterBand(e.getX())) {
                if (gestureListener != null)
                    gestureListener.onDoubleTap2(e.getX(), e.getY());
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (gestureListener != null)
                gestureListener.onLongPress2(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Marked even when the scroll isn't forwarded; ACTION_DOWN clears the flag for the
            // next touch.
            bookState.scrolled = true;
            // After one finger of a pinch lifts, touchMode stays 0, so the remaining finger
            // doesn't pan until a new touch starts.
            if (bookState.zoomEnabled && touchMode == 1) {
                if (gestureListener != null)
                    gestureListener.onScroll2(distanceX, distanceY);
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Edge taps act only while zoom is off, and fire on finger-up without waiting for a
            // possible double tap.
            if (bookState.zoomEnabled) return false;
            float x = e.getX();
            // The bands are strict: with width 1000, x below 200 is left, above 800 is right,
            // between is centre, and exactly 200 or 800 matches none.
            if (x < viewWidth * 0.2f) {
                if (!isInInteractiveArea(e.getX(), e.getY())) {
                    if (gestureListener != null)
                        gestureListener.onLeftTap();
                    return true;
                }
            } else if (x > viewWidth * 0.8f) {
                if (!isInInteractiveArea(e.getX(), e.getY())) {
                    if (gestureListener != null)
                        gestureListener.onRightTap();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // The detector confirms a single tap only when no second tap followed, so a centre
            // double tap is not also a centre tap.
            if (isInCenterBand(event.getX()) && !isInInteractiveArea(event.getX(), event.getY())) {
                if (gestureListener != null)
                    gestureListener.onCenterTap();
                return true;
            }
            return false;
        }
    }

    private boolean isInCenterBand(float x) {
        return viewWidth * 0.2f < x && x < viewWidth * 0.8f;
    }

    /**
     * With no listener, no point is interactive.
     */
    private boolean isInInteractiveArea(float x, float y) {
        boolean excludedHit = false;
        boolean blockedHit = false;

        if (gestureListener != null) {
            excludedHit = gestureListener.isInExcludedArea(x, y);
            blockedHit = gestureListener.isInBlockedArea(x, y);
        }
        return blockedHit || excludedHit;
    }

    public ViewerBookGestureDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new TapScrollListener());

        // This lets the layout consume the down event when no child takes it, so it keeps
        // receiving the rest of the gesture.
        setClickable(true);
        setLongClickable(true);
    }

    private boolean handleTouch(MotionEvent event) {

        // Skipping the tap/scroll detector during a pinch stops pinch moves from also being read
        // as scrolls.
        boolean handled = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            handled = gestureDetector.onTouchEvent(event);
        }

        // Pointer mode changes only after both detectors have seen the event; e.g. on
        // ACTION_POINTER_DOWN the detectors still see mode 1.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                bookState.scrolled = false;
                touchMode = 1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                break;

            case MotionEvent.ACTION_UP:
                int scale = 0;
                touchMode = scale;
                if (gestureListener != null)
                    gestureListener.onTouchUp();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }

        // Children still receive every event after it is inspected here, whether or not they
        // consume it.
        handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public void setBookState(ViewerState state) {
        this.bookState = state;
    }

    public void setViewerBookGestureListener(ViewerGestureListener listener) {
        this.gestureListener = listener;
    }

    public interface ViewerGestureListener {
        void onDown2(float x, float y);
        void onLongPress2(MotionEvent e);
        void onScroll2(float distanceX, float distanceY);
        void onDoubleTap2(float x, float y);
        void onScaleBegin2(float focusX, float focusY);
        void onScale2(float scale, float focusX, float focusY);
        void onScaleEnded();
        void onCenterTap();
        void onLeftTap();
        void onRightTap();
        void onTouchUp();

        boolean isInExcludedArea(float x, float y);
        boolean isInBlockedArea(float x, float y);
    }
}
