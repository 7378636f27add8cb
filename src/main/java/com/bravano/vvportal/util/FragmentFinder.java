/*
 * Rebuilds the tag FragmentPagerAdapter assigns ("android:switcher:" plus the pager's view id and
 * the page position) and looks it up in the given manager. That manager must be the one the
 * adapter was built with. Null means the fragment for that page has not been created or is not in
 * the manager.
 */
package com.bravano.vvportal.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

/**
 * Finds the fragment a FragmentPagerAdapter made for a page, by the tag that adapter gives it.
 */
public class FragmentFinder {

    public static Fragment find(FragmentManager fm, ViewPager pager, int position) {
        return fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }
}
