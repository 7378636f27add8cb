/*
 * Splits a chapter's books into pages of six for a fragment pager, handing each page's slice to a
 * BookShelfSeriesFragment along with its page index. The constructor and setData fill the
 * adapter's own list of books, and getCount and getItem both derive their page layout from that
 * list. Because getItemPosition always answers POSITION_NONE, calling setData makes the pager
 * rebuild every page from the new list.
 */
package com.bravano.vvportal.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BehaviorPagerAdapter;
import com.bravano.vvportal.fragment.BookShelfSeriesFragment;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;

import java.util.ArrayList;

/**
 * 小图标视图适配器
 */
public class GridPagerAdapter extends BehaviorPagerAdapter {
    /**
     * Number of books per page, used for both slicing and page counting.
     */
    private static final int CHECK_GRID_ITEMS_COUNT = 6;

    private ArrayList<Book> items;

    public GridPagerAdapter(FragmentManager fm, ChapterInfo chapterInfo) {
        super(fm);
        // items is a copy of the chapter's books, so setData clearing it leaves the chapter's list
        // intact. A null chapter or a chapter whose books is null gives an empty list.
        items = chapterInfo == null || chapterInfo.books == null ? new ArrayList<>() : new ArrayList<>(chapterInfo.books);
    }

    @Override
    public Fragment getItem(int posPage) {
        ArrayList<Book> brArr = new ArrayList<>();
        int arrSize = items.size();
        // Each page starts at a multiple of six: with 14 books, page 2 starts at index 12, copies
        // 12 and 13, then stops when pos passes 13.
        int start = posPage * CHECK_GRID_ITEMS_COUNT;
        int max = arrSize < CHECK_GRID_ITEMS_COUNT ? arrSize : CHECK_GRID_ITEMS_COUNT;
        for (int i = 0; i < max; i++) {
            int pos = start + i;
            if (pos > arrSize - 1) break;
            brArr.add(items.get(pos));
        }
        return BookShelfSeriesFragment.newInstance(brArr, posPage);
    }

    /**
     * 返回是否为空列表
     */
    public boolean setData(ChapterInfo chapterInfo) {
        items.clear();
        boolean isEmpty = true;
        // chapterInfo itself must be non-null; only its book list may be null or empty.
        if (chapterInfo.books != null && !chapterInfo.books.isEmpty()) {
            isEmpty = false;
            items.addAll(chapterInfo.books);
        }
        notifyDataSetChanged();
        // True when the chapter has no books, after the pager has already been told to refresh.
        return isEmpty;
    }

    @Override
    public int getCount() {
        int pageCount = 0;
        int size = items.size();
        if (size == 0) {
            return pageCount;
        }

        int a = size % CHECK_GRID_ITEMS_COUNT;
        int b = size / CHECK_GRID_ITEMS_COUNT;
        // Rounds up so a partial last page still counts: 14 books give 2 full pages plus a
        // remainder of 2, so 3 pages.
        pageCount = a == 0 ? b : b + 1;
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
