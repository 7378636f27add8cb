/*
 * Forces a fixed duration, with deceleration easing, on every scroll ViewPager starts.
 */
package com.bravano.vvportal.pager;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * The scroller put into the store's main ViewPager, so that a page change runs for {@link #duration} ms
 * whatever distance ViewPager asks for (0 switches pages at once).
 */
public class PagerScroller extends Scroller {
    /** Length of every page scroll in ms; the store sets it before switching pages. */
    public int duration = 250;

    public PagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The field is read at every call, so a new value applies from the next scroll on.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        // The duration ViewPager passes is dropped in favour of the field.
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
