/*
 * Adds timed auto scroll to the banner pager: startAutoScroll posts an AutoScrollTask that moves
 * one page every 4000 ms through autoScrollNext and nextPosition, and a touch pauses it until the
 * finger lifts. The direction comes from scrollForward, which BigBannerPageChangeListener updates
 * while the user drags. setMyViewPagerAdapter must be called before the first run, since
 * autoScrollNext reads the adapter's startIndex and count.
 */
package com.bravano.vvportal.customview.bigbannerpager;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.BaseApplication;

public class BigBannerViewPager extends ViewPager {

    private AutoScrollTask autoScrollTask;

    private BigBannerAdapter bannerAdapter;

    private final Handler handler = new Handler();

    public int scrollOffset;
    public boolean scrollForward = true;
    public boolean dragging;

    public BigBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 999 is the last page of the 1000 virtual pages; from there the pager falls back near the start index
    private int nextPosition(int dataSize, int startIndex) {
        // With startIndex 500: forward from 999 goes to 500, backward from 999 to 498; from page 0
        // or below, forward gives 501 and backward 499; otherwise the page moves by one.
        int currentItem = getCurrentItem();
        int next = startIndex;
        if (this.scrollForward) {
            if (currentItem != 999) {
                next = currentItem <= 0 ? startIndex + 1 : currentItem + 1;
            }
        } else if (currentItem == 999) {
            next = startIndex - 2;
        } else {
            next = currentItem <= 0 ? startIndex - 1 : currentItem - 1;
        }
        return next;
    }

    private void stopAutoScroll() {
        if (autoScrollTask != null) {
            // The flag matters because the task reposts itself with the view's own postDelayed,
            // not through handler, so removing callbacks here may not reach a queued run.
            autoScrollTask.cancelled = true;
            if (handler != null) {
                handler.removeCallbacks(autoScrollTask);
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    public boolean autoScrollNext() {
        // While a push is pending the task keeps rescheduling without moving the page; with no
        // data it returns false and the task stops.
        if (BaseApplication.instance.hasPendingPush) {
            return true;
        }

        int dataSize = this.bannerAdapter.getDataCount();
        int startIndex = this.bannerAdapter.startIndex;
        if (dataSize == 0) return false;
            this.setCurrentItem(nextPosition(dataSize, startIndex));
        return true;
    }

    public void startAutoScroll() {
        // Cancelling the old task first keeps two tasks from scrolling at once.
        stopAutoScroll();
        autoScrollTask = new AutoScrollTask();
        handler.postDelayed(autoScrollTask, 4000);
    }

    public void pauseAutoScroll() {
        stopAutoScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pauseAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setMyViewPagerAdapter(BigBannerAdapter adapter) {
        this.bannerAdapter = adapter;
    }

    class AutoScrollTask implements Runnable {

        public boolean cancelled = false;

        @Override
        public void run() {
            if (!cancelled) {
                if (autoScrollNext()) {
                    postDelayed(this, 4000);
                }
            }
        }
    }

}
