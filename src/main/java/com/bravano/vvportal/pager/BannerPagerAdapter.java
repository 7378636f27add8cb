/*
 * Pages a flat list of banner entries for a ViewPager: setData copies the chapter's entries,
 * getCount derives the page count from the page size, and each page is built by PageCells.grid
 * from its slice of the list. The page view itself is the key object ViewPager tracks, so adding,
 * removing and matching pages all work on that one view.
 */
package com.bravano.vvportal.pager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an image-list banner row: the entries of the row's first chapter, {@link #setPageSize page size}
 * to a page in rows of {@code itemSize} cells. A tap opens the entry on the screen.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final int itemSize;
    private final ViewConfig config;
    private final List<BookLoadEvent> items = new ArrayList<>();
    /**
     * Entries per page; clamped to at least one, so a zero or negative size still gives one entry
     * a page.
     */
    private int pageSize = 1;

    public BannerPagerAdapter(Activity activity, boolean showPadding, boolean fullWidth, int itemSize, ViewConfig config,
                              BookActionListener2 listener) {
        this.activity = activity;
        // Clamped to at least one; it becomes the number of columns in each page's grid.
        this.itemSize = Math.max(1, itemSize);
        this.config = config;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
    }

    public void setData(ChapterInfo chapter, Channel channel) {
        // A null chapter leaves the list empty, which gives zero pages.
        items.clear();
        if (chapter != null) {
            items.addAll(chapter.items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return PageCells.pageCount(items.size(), pageSize);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page N starts at entry N * pageSize; for example 7 entries at page size 4 give pages of
        // entries 0..3 and 4..6.
        View page = PageCells.grid(activity, items, position * pageSize, pageSize, itemSize, config.smallImageHeight,
                new PageCells.Binder<BookLoadEvent>() {
                    @Override
                    public String imageUrl(BookLoadEvent item) {
                        return item.coverUrl;
                    }

                    @Override
                    public String title(BookLoadEvent item) {
                        // Falls back to the entry's name when it has no title.
                        return item.title != null ? item.title : item.name;
                    }

                    @Override
                    public void onClick(BookLoadEvent item, int index) {
                        // Opening needs a BaseAppActivity; under any other activity a tap does
                        // nothing.
                        if (activity instanceof BaseAppActivity) {
                            ((BaseAppActivity) activity).openBook(item);
                        }
                    }
                });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on every data change, since a page's entries depend on its position. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
