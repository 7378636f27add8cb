/*
 * Base for state-saving pager adapters; behavior 1 resumes only the visible fragment.
 */
package com.bravano.vvportal;

import androidx.fragment.app.FragmentManager;

public abstract class BehaviorPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public BehaviorPagerAdapter(FragmentManager fm) {
        super(fm, 1);
    }
}
