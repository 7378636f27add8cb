/*
 * Scales and fades ViewPager pages as they move between the centre and one page away.
 */
package com.bravano.vvportal.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the store's main pages: the page being left shrinks and fades a little while the next one
 * comes in, so the tab switch reads as a move between pages.
 */
public class PageZoomTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen: reset, so a recycled page shows unscaled when it comes back.
            page.setAlpha(1f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            return;
        }
        // Between centre and one page away scale falls from 1 to 0.9 and alpha follows it from 1
        // to 0.6; position 0.5 gives scale 0.95 and alpha 0.6 + 0.5 * 0.4 = 0.8.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
