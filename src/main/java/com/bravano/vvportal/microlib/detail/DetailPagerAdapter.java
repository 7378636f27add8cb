/*
 * Supplies a pager over one MicroBook. Position 0 gets the info fragment and every other position
 * gets the menu fragment, both built from the group passed in.
 */
package com.bravano.vvportal.microlib.detail;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.BehaviorPagerAdapter;

public class DetailPagerAdapter extends BehaviorPagerAdapter {
    private final MicroBook group;

    public DetailPagerAdapter(FragmentManager fm, MicroBook group) {
        super(fm);
        this.group = group;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) return GroupDetailInfoFragment.newInstance(group);
        else return GroupDetailMenuFragment.newInstance(group);
    }

    @Override
    public int getCount() {
        // With no group the pager has no pages.
        return group == null ? 0 : 2;
    }
}
