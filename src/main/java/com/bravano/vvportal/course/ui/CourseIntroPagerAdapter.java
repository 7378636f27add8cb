/*
 * Builds an intro pager whose first page is a menu fragment for the book and course in
 * BookDetailData. One intro page per entry follows it. Each entry is a String array, read as title
 * at index 0 and content at index 1.
 */
package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BehaviorPagerAdapter;
import com.bravano.vvportal.model.BookDetailData;

import java.util.ArrayList;
import java.util.List;

public class CourseIntroPagerAdapter extends BehaviorPagerAdapter {
    private final BookDetailData menuSource;
    private final List<String[]> entries;
    private final String firstTitle;
    private final boolean showIntro;

    public CourseIntroPagerAdapter(FragmentManager fm, List<String[]> entries, String firstTitle, boolean showIntro, BookDetailData data) {
        super(fm);
        // A null list becomes empty, so the pager still has one page: the menu.
        if (entries == null) {
            this.entries = new ArrayList<>();
        } else {
            this.entries = entries;
        }
        this.firstTitle = firstTitle;
        this.showIntro = showIntro;
        this.menuSource = data;
    }

    private Fragment createMenuFragment() {
        return CourseDetailMenuFragment.newInstance(menuSource.book, menuSource.course, null);
    }

    @Override
    public Fragment getItem(int position) {
        // With no entries only position 0 exists, so this returns the same menu page as the check
        // below.
        if (entries.isEmpty()) {
            return createMenuFragment();
        }
        if (position == 0) {
            return createMenuFragment();
        } else {
            // Entries are shifted by one because page 0 is the menu. For example, position 2 reads
            // entries.get(1).
            return CourseDetailIntroFragment.newInstance(entries.get(position - 1)[1], showIntro);
        }
    }

    @Override
    public int getCount() {
        return entries.size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return firstTitle;
        }
        // Titles come from index 0 of the same shifted entry.
        return entries.get(position - 1)[0];
    }
}
