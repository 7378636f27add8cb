/*
 * Lets a WebView act as a nested-scrolling child, so a vertical drag is shared between the page
 * and a scrolling parent. Each move is offered to the parent before the page scrolls, and any
 * remainder is offered to the parent afterwards. While the parent is taking the drag, the WebView
 * is sent a cancel. When the parent stops taking it, a fresh down event is sent so the page can
 * resume. lastTouchY and nestedOffsetY carry positions from one touch event to the next, and both
 * are reset by ACTION_DOWN.
 */
package com.bravano.vvportal.browser;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    /**
     * Every NestedScrollingChild method of this class delegates to this helper.
     */
    private NestedScrollingChildHelper nestedScrollHelper;

    /**
     * lastTouchY is the previous touch Y with window shifts removed; nestedOffsetY is the total
     * shift reported by the parent since the last ACTION_DOWN.
     */
    private int lastTouchY, nestedOffsetY;

    private MotionEvent downEvent;

    /**
     * True while the parent is consuming the drag and the WebView has been sent a cancel; the next
     * move that the parent leaves alone sends a down event and clears this flag.
     */
    private boolean isNestedScrollStarted = false;

    /**
     * These arrays are reused on every move to avoid allocating; index 1 holds the vertical value.
     */
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];

    public NestedScrollWebView(Context context) {
        super(context);
        initNestedScrollHelper();
    }

    /**
     * The helper has to exist before setNestedScrollingEnabled, because this class's override
     * delegates to it.
     */
    private void initNestedScrollHelper() {
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Offsets for a move are applied to this copy, and on ACTION_MOVE the copy is what reaches
        // the WebView.
        MotionEvent observedEvent = MotionEvent.obtain(event);

        final int action = MotionEventCompat.getActionMasked(event);
        // Resetting the offset on each new gesture keeps the previous gesture's shift out of this
        // one.
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // eventY is read before the offset is applied, so move deltas use raw positions.
        int eventY = (int) event.getY();
        // The incoming event is shifted by the accumulated offset, and the DOWN, UP and CANCEL
        // branches pass this shifted event to the WebView.
        event.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int deltaX = 0;
                // A finger moving up gives a positive delta; with lastTouchY 500 and eventY 470,
                // deltaY is 30.
                int deltaY = lastTouchY - eventY;

                // The parent gets first claim; if it consumes 20 of the 30, deltaY drops to 10,
                // and any shift of this view in the window is added to the event and to
                // nestedOffsetY.
                if (dispatchNestedPreScroll(deltaX, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    observedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // 当前
                int oldY = getScrollY();
                // 计算一下这次滑动后，上一次的触摸点到这次触摸点的距离，不计算nest相关
                lastTouchY = eventY - scrollOffset[1];
                // 滑动后的位置
                int newScrollY = Math.max(0, oldY + deltaY);
                // 剩余的滑动距离
                int yUnconsumed = deltaY - (newScrollY - oldY);
                // With getScrollY 5 and deltaY -20, newScrollY clamps to 0 and yUnconsumed is -15,
                // which is offered to the parent as overscroll past the top.
                if (dispatchNestedScroll(deltaX, newScrollY - yUnconsumed, deltaX, yUnconsumed, scrollOffset)) {
                    // Subtracting the parent's shift keeps the next delta from counting this
                    // view's own movement in the window as finger movement.
                    lastTouchY -= scrollOffset[1];
                    observedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // Nested Scrolling is not required.
                if (scrollConsumed[1] == 0 && scrollOffset[1] == 0) {
                    // If Nested Scrolling was active, transform this into an ACTION_DOWN event
                    // and transfer it to the WebView for processing.
                    if (isNestedScrollStarted) {
                        // result stays false on this path, so the move is not reported as handled.
                        isNestedScrollStarted = false;
                        observedEvent.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(observedEvent);
                    } else {
                        // WebView does not do Nested Scrolling, so we just hand over
                        // the processing to WebView.
                        result = super.onTouchEvent(observedEvent);
                    }
                    observedEvent.recycle();
                } else {
                    // Nested Scrolling just started
                    // Transform the MotionEvent into something WebView should process before returning.
                    // This will cancel any active drags/presses in WebView.
                    if (!isNestedScrollStarted) {
                        isNestedScrollStarted = true;
                        // The cancel event uses zero times and coordinates and only serves to end
                        // any press or drag in progress inside the WebView.
                        MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                        super.onTouchEvent(cancelEvent);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // This sets the baseline for the first ACTION_MOVE delta.
                lastTouchY = eventY;
                // Start NestedScrolling
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                isNestedScrollStarted = false;
                downEvent = MotionEvent.obtain(event);
                break;
            // A second finger ends the nested scroll in the same way as lifting or cancelling, and
            // the WebView still receives the event.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
                // fall-through
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                result = super.onTouchEvent(event);
                break;
        }
        // This is false for moves while the parent is consuming them and for the move that resumes
        // the WebView.
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }
}
