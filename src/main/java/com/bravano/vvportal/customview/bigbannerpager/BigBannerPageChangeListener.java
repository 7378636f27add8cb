/*
 * Tracks drag state and scroll direction on the BigBannerViewPager it was built with, so auto
 * scroll keeps going the way the user last swiped, and hands page selection to the subclass
 * through onBannerSelected.
 */
package com.bravano.vvportal.customview.bigbannerpager;

import androidx.viewpager.widget.ViewPager;

public abstract class BigBannerPageChangeListener implements ViewPager.OnPageChangeListener {

    private final BigBannerViewPager viewPager;

    public BigBannerPageChangeListener(BigBannerViewPager viewPager) {

        this.viewPager = viewPager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is ViewPager.SCROLL_STATE_DRAGGING; settling and idle both clear the flag.
        viewPager.dragging = state == 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // while dragging, remember the scroll direction for the auto scroll
        if(viewPager.dragging) {
            int scrollOffset = viewPager.scrollOffset;
            viewPager.scrollForward = scrollOffset == 0 || scrollOffset < positionOffsetPixels;
        }
        viewPager.scrollOffset = positionOffsetPixels;
    }

    @Override
    public void onPageSelected(int position) {
        onBannerSelected(position);
    }

    public abstract void onBannerSelected(int position);
}
