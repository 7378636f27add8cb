/*
 * Lays the first child across the full width and puts the second child just after it, outside the
 * visible area. The second child is shown by scrolling the whole group to the left. The horizontal
 * scroll offset is the only open state: 0 means closed and the menu's measured width means fully
 * open. A drag sets the offset directly within those bounds, while openMenu, closeMenu and the
 * settle after a drag animate it with a Scroller that computeScroll advances frame by frame.
 * onInterceptTouchEvent takes a gesture from the children once it moves past the touch slop, and
 * onTouchEvent then moves the offset.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A row whose first child fills it and whose second child is a menu hidden to its right; a
 * swipe to the left (or {@link #openMenu()}) slides the menu in, a swipe to the right (or
 * {@link #closeMenu()}) hides it again.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Drives the animated part of every open and close. computeScroll reads its position on each
     * frame.
     */
    private final Scroller scroller;
    /**
     * How far, in pixels, a finger must move sideways before a drag is taken from the children.
     */
    private final int touchSlop;
    private boolean swipeEnabled = true;
    /**
     * downX is where the gesture began and lastX is where the previous move ended. Each move
     * scrolls by the difference from lastX.
     */
    private float downX;
    private float lastX;
    /**
     * Set once a drag has moved the row, so that a release settles it open or closed. A plain tap
     * leaves it false.
     */
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) {
            // Turning swiping off also animates an open menu back out.
            closeMenu();
        }
    }

    public void setSwipeEnable(boolean enabled) {
        setSwipeEnabled(enabled);
    }

    public void openMenu() {
        smoothScrollTo(getMenuWidth());
    }

    public void closeMenu() {
        smoothScrollTo(0);
    }

    private int getMenuWidth() {
        // Gives 0 when there is no second child, which also stops onInterceptTouchEvent from
        // taking any gesture.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    private void smoothScrollTo(int x) {
        // Animates from the current offset to x over 250 ms. invalidate leads to computeScroll,
        // which applies each step.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Asks for another frame while the Scroller is still running, so the animation
            // continues until the Scroller reports it is done.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The content takes the row's width; the menu its own.
            int childWidthSpec = i == 0
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            // Each child's height follows its own layout height against the row's height spec, and
            // the tallest child sets the row's height.
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The row takes the width given by its spec whatever the mode. The menu's width is not
        // added, because the menu sits past the right edge.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Children sit side by side from x = 0. With a 400 px row and a 160 px menu, the
            // content spans 0 to 400 and the menu 400 to 560, so the menu is seen only when the
            // row is scrolled.
            child.layout(left, 0, left + child.getMeasuredWidth(), height);
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off or no menu, every gesture stays with the children.
        if (!swipeEnabled || getMenuWidth() == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here because a gesture that starts on a child never reaches the DOWN
                // case of onTouchEvent.
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the sideways distance from the down point counts. lastX stays at the down
                // point, so the first move that reaches onTouchEvent scrolls by the whole distance
                // travelled.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Stops a scrolling parent, such as a list, from taking the gesture back once
                    // the row owns it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With swiping off, touches get the default ViewGroup handling.
        if (!swipeEnabled) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Claiming DOWN is what sends the later MOVE and UP events of this gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes dx positive and opens the menu further: lastX going
                // from 300 to 280 gives a dx of 20.
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                // The offset is clamped between closed (0) and fully open (the menu width). At
                // scroll 150 with a 160 px menu, a dx of 20 stops at 160.
                int x = Math.max(0, Math.min(getMenuWidth(), getScrollX() + dx));
                scrollTo(x, 0);
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 160 px menu, a release at 90 opens the menu and a release at 80 closes
                // it, since 80 is not more than 160 / 2.
                if (dragging) {
                    // Past half of the menu it opens, otherwise it closes.
                    if (getScrollX() > getMenuWidth() / 2) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                    dragging = false;
                    return true;
                }
                break;
            default:
                break;
        }
        // A release without a drag falls through to the default handling.
        return super.onTouchEvent(ev);
    }
}
