/*
 * Pager adapter that gives one result fragment per search tab, built from the tab's SearchQuery
 * and the parent's fragment tag, with the query's keyword as the page title.
 */
package com.bravano.vvportal.microlib.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BasePagerAdapter;

import java.util.List;

public class SearchPagerAdapter extends BasePagerAdapter {

    private final List<SearchQuery> tabs;
    private final String fragmentTag;

    public SearchPagerAdapter(FragmentManager fragmentManager, List<SearchQuery> queries, String tag) {
        super(fragmentManager);
        // The list is kept by reference, so the count and titles follow whatever the caller's list
        // holds.
        this.tabs = queries;
        this.fragmentTag = tag;
    }

    @Override
    public Fragment getItem(int position) {
        return MicroLibAdvResultFragment.newInstance(tabs.get(position), fragmentTag);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).keyword;
    }
}
