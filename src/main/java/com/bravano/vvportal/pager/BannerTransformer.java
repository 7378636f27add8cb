/*
 * Scales each page of a ViewPager uniformly according to its scroll position.
 */
package com.bravano.vvportal.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the big banner carousel: the centred banner is full size and the banners beside it are
 * drawn smaller, so the neighbours peek in at the sides.
 */
public class BannerTransformer implements ViewPager.PageTransformer {
    private static final float SIDE_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // Clamped to one page away: pages further out keep the side size.
        float offset = Math.min(1f, Math.abs(position));
        // Scale shrinks linearly with distance from the centre: position 0.5 gives 1 - 0.5 * 0.15
        // = 0.925, and position 1 or beyond gives 0.85.
        float scale = 1f - offset * (1f - SIDE_SCALE);
        page.setScaleY(scale);
        page.setScaleX(scale);
    }
}
