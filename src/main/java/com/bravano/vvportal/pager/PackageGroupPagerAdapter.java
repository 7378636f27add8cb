/*
 * Pages a list of books across BookDetailPagerFragment instances, using columnCount as the number
 * of books on each page. getCount rounds the book count up to whole pages, and getItem uses that
 * count to pick the slice for a position. instantiateItem attaches the action handler to the
 * fragment that super.instantiateItem returns.
 */
package com.bravano.vvportal.pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BehaviorPagerAdapter;
import com.bravano.vvportal.fragment.BookDetailPagerFragment;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.model.Book;

import java.util.ArrayList;

public class PackageGroupPagerAdapter extends BehaviorPagerAdapter {
    private ArrayList<Book> items;
    private final int columnCount;
    private final BookActionHandler listener;

    public PackageGroupPagerAdapter(FragmentManager fm, ArrayList<Book> items, int columnCount, BookActionHandler listener) {
        super(fm);
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.columnCount = columnCount;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        int pageCount = getCount();

        ArrayList<Book> brs = new ArrayList<>();

        // create page list
        if (pageCount == 1) {
            // A single page gets the adapter's own list, not a copy.
            brs = items;
        } else {
            // The slice runs from position*columnCount up to but not including the next multiple;
            // with 7 books and columnCount 3, page 1 covers indices 3 to 5.
            int valueDefaultItemSize = position * columnCount;
            int valueCurrentItemSize = valueDefaultItemSize + columnCount;

            //last page
            if (position == pageCount - 1) {
                // The last page stops at the list end instead, so page 2 of those 7 books holds
                // only index 6.
                valueCurrentItemSize = items.size();
            }
            for (int i = valueDefaultItemSize; i < valueCurrentItemSize; i++) {
                brs.add(items.get(i));
            }
        }
        return BookDetailPagerFragment.newInstance(brs);
    }

    @Override
    public int getCount() {
        int pageCount = 0;
        if (!items.isEmpty()) {
            int size = items.size();
            int a = size % columnCount;
            int b = size / columnCount;
            // Rounds up: 7 books with columnCount 3 give 2 full pages plus 1 left over, so 3
            // pages.
            pageCount = a == 0 ? b : b + 1;
        }
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BookDetailPagerFragment f = (BookDetailPagerFragment) super.instantiateItem(container, position);
        // Setting the handler here attaches it to the fragment super.instantiateItem returns, not
        // only to ones getItem creates; the cast holds because getItem only builds
        // BookDetailPagerFragment.
        f.setListener(listener);
        return f;
    }
}
