/*
 * Supplies a pager with one CourseCardFragment per PageRange. Each fragment gets its index, its
 * range, and the card style and expanded flag shared by all pages.
 */
package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BehaviorPagerAdapter;
import com.bravano.vvportal.coursedata.card.model.PageRange;

import java.util.ArrayList;
import java.util.List;

public class CourseCardPagerAdapter extends BehaviorPagerAdapter {
    private final List<PageRange> items;
    private final int cardStyle;
    private final boolean expanded;

    public CourseCardPagerAdapter(FragmentManager fm, List<PageRange> items, int cardStyle, boolean expanded) {
        super(fm);
        this.cardStyle = cardStyle;
        this.expanded = expanded;
        // A null list becomes an empty one, so getCount returns 0. A non-null list is kept by
        // reference, so outside changes to it change the pages.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // position must be from 0 to getCount() - 1, or items.get throws.
        return CourseCardFragment.newInstance(position, items.get(position), cardStyle, expanded);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
