/*
 * Lets the reader switch off swiping on the chapter pager with setPagingEnabled. While off, the
 * pager neither intercepts nor handles touches.
 */
package com.bravano.vvportal.epubx.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The chapter pager of the EPUB reader; the reader turns off swiping while it jumps.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while paging is off ViewPager never sees the event. Because
        // nothing is intercepted, children still receive the touches.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed instead of starting a drag.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
