/*
 * Pages a channel's category entries into a ViewPager. setData copies either the channel's items
 * or altItems, chosen once by the constructor, and fixes the page and row sizes; refresh redraws.
 * Each page is built by PageCells.grid from one slice of the copied list. A tap goes to the
 * listener only when it also implements BookActionListener, and it carries the channel that
 * setData last stored.
 */
package com.bravano.vvportal.ui.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.pager.PageCells;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a category banner row of the micro library: the row's category entries (or its alternative
 * entries), a given number to a page in rows of {@code itemSpan} icons. A tap opens the category on the screen,
 * which handles category taps.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ViewConfig config;
    private final BookActionListener2 itemListener;
    private final int spacing;
    private final boolean useAltList;
    /**
     * Holds its own list of the chosen entries, so later changes to the channel's list reach the
     * pager only through another setData.
     */
    private final List<BookAttribute> items = new ArrayList<>();
    private Channel channel;
    /**
     * Both sizes start at 1, and setData clamps them to at least 1, so a zero or negative size
     * still gives one entry per page or row.
     */
    private int perPage = 1;
    private int itemSpan = 1;

    public BannerPagerAdapter(Context context, ViewConfig config, BookActionListener2 itemListener, int spacing,
                              boolean useAltList) {
        this.context = context;
        this.config = config;
        this.itemListener = itemListener;
        this.spacing = spacing;
        this.useAltList = useAltList;
    }

    /** {@code perPage} entries a page, {@code itemSpan} to a row; pages are spaced by {@code pagerMargin}. */
    public void setData(int perPage, Channel channel, int itemSpan, int pagerMargin) {
        this.channel = channel;
        this.perPage = Math.max(1, perPage);
        this.itemSpan = Math.max(1, itemSpan);
        // Clearing first makes setData replace the list rather than append to it; channel must not
        // be null, or reading its list throws.
        items.clear();
        items.addAll(useAltList ? channel.altItems : channel.items);
    }

    /** Shows the data set last. */
    public void refresh() {
        // Every page is rebuilt, because getItemPosition answers POSITION_NONE for all of them.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The page total comes from PageCells, given the copied list size and perPage.
        return PageCells.pageCount(items.size(), perPage);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page p starts at entry p * perPage. For example, with perPage 8, page 2 shows up to 8
        // entries starting at index 16.
        View page = PageCells.grid(context, items, position * perPage, perPage, itemSpan, config.iconSize,
                new PageCells.Binder<BookAttribute>() {
                    @Override
                    public String imageUrl(BookAttribute item) {
                        return ImageHelper.getCategoryImageUrl(item.host, String.valueOf(item.appId), item.imageFolder,
                                item.imageLevel);
                    }

                    @Override
                    public String title(BookAttribute item) {
                        return item.name;
                    }

                    @Override
                    public void onClick(BookAttribute item, int index) {
                        // Category taps are handled by screens that take them; the micro-library screen does.
                        if (itemListener instanceof BookActionListener) {
                            ((BookActionListener) itemListener).onCategoryClick(channel, item);
                        }
                    }
                });
        // The right padding of spacing separates this page from the next one.
        page.setPadding(0, 0, spacing, 0);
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

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on each data change, so a
        // shorter list leaves no stale pages behind.
        return POSITION_NONE;
    }
}
