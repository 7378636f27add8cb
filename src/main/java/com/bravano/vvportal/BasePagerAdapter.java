/*
 * Base type for pager adapters that keep their fragments attached.
 */
package com.bravano.vvportal;

import androidx.fragment.app.FragmentManager;

public abstract class BasePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
