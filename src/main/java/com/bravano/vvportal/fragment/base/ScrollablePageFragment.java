package com.bravano.vvportal.fragment.base;

/**
 * A main-screen page whose rows may hold banners that scroll sideways. While the user drags such a banner,
 * the main screen's pager must not take the swipe.
 */
public abstract class ScrollablePageFragment extends PageFragment {
    /** The page shows at least one banner row. */
    public boolean hasBanner;
    /** A finger is down on a banner row. */
    public boolean isBannerTouched;
}
