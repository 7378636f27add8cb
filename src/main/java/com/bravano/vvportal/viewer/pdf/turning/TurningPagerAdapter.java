/*
 * Creates a book page fragment for each pager position, using that position as its page number.
 * The page count is whatever setCount last stored, starting at zero, so no pages exist until it is
 * called.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BehaviorPagerAdapter;

public class TurningPagerAdapter extends BehaviorPagerAdapter {
    private int count;

    public TurningPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return BookPageFragment.newInstance(position);
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }
}
