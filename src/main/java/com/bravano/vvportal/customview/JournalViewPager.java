/*
 * Touch handling is added only when currentIndex equals totalPage - 1; on any other page, events
 * pass straight through. ACTION_DOWN records the start point and each ACTION_MOVE updates the
 * state through trackSwipe. ACTION_UP or ACTION_CANCEL then fires the listener if that state is
 * ready. Every event still reaches the ViewPager.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * On the last page, a swipe more than 30 px to the left with under 100 px of vertical drift calls
 * onOverscroll on release. currentIndex and totalPage are public and are not updated by this class.
 */
public class JournalViewPager extends ViewPager {
    public int currentIndex;
    public int totalPage;

    private OverscrollListener overscrollListener;
    private boolean overscrollReady;
    private boolean tracking;
    private float downX;
    private float downY;

    public JournalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * trackSwipe 根据滑动方向设置状态
     */
    private void trackSwipe(float x, float y) {
        // Once tracking stops it stays off until the next ACTION_DOWN, so a gesture that drifted
        // too far cannot become ready again.
        if (!tracking) return;

        float dx = x - downX;
        float dy = y - downY;

        if (Math.abs(dy) > 100) {
            tracking = false;
            overscrollReady = false;
            return;
        }

        // Readiness follows the latest move. With downX 500, a move to 460 (dx -40) sets it, and a
        // later move to 510 (dx 10) clears it and ends tracking. A dx between -30 and 0 leaves it
        // as it was.
        if (dx < -30f) {
            overscrollReady = true;
        } else if (dx > 0) {
            tracking = false;
            overscrollReady = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!(currentIndex == totalPage - 1 )) {
            return super.dispatchTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                tracking = true;
                break;

            case MotionEvent.ACTION_MOVE:
                trackSwipe(x, y);
                return super.dispatchTouchEvent(event);

            case MotionEvent.ACTION_CANCEL:
                // A cancel checks its own position first, then falls through to the release
                // handling.
                trackSwipe(x, y);
                // fall through
            case MotionEvent.ACTION_UP:
                // On ACTION_UP the release point is not passed to trackSwipe, so the last move
                // decides. Readiness is cleared after firing, so one gesture fires at most once.
                if (overscrollListener != null && overscrollReady) {
                    overscrollListener.onOverscroll();
                    overscrollReady = false;
                }
                downX = 0;
                downY = 0;
                break;

            default:
                return super.dispatchTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setCallback(OverscrollListener callback) {
        this.overscrollListener = callback;
    }

    public interface OverscrollListener {
        void onOverscroll();
    }
}
