/*
 * Adds one method that sets both the indicator colour and the selected-tab text colour from a
 * single value. Everything else is the library's SlidingTabLayout.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * The tab bar of the micro-library search: the library's sliding tab layout, tinted in the library's theme
 * colour (indicator and selected tab text).
 */
public class VVPSlidingTabLayout extends SlidingTabLayout {

    public VVPSlidingTabLayout(Context context) {
        super(context);
    }

    public VVPSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VVPSlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the selected text changes; unselected tabs keep the text colour set through the
     * library's own attributes.
     */
    public void setThemeColor(int color) {
        setIndicatorColor(color);
        setTextSelectColor(color);
    }
}
