/*
 * Splits a chapter list into ViewPager pages of perPage cells each: setData picks the channel's
 * list and the page width, getCount asks PageCells for the page count, and instantiateItem builds
 * one page's grid from the slice starting at position * perPage. Each cell's tap is forwarded,
 * with the current channel, to the BookActionListener2 if one was given. Because getItemPosition
 * answers POSITION_NONE, every setData rebuilds all pages rather than keeping old ones.
 */
package com.bravano.vvportal.banner.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.pager.PageCells;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a small banner row: the row's chapters (its first-only or special chapters when the row is of
 * that kind), the channel's display count to a page side by side. A tap opens the chapter on the screen.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final BookActionListener2 dataSource;
    private final boolean isFirstOnly;
    private final boolean isSpecial;
    private final int imageHeight;
    private final List<ChapterInfo> chapters = new ArrayList<>();
    private Channel channel;
    private int perPage = 1;

    public BannerPagerAdapter(Context context, int scale, BookActionListener2 dataSource, BookActionListener callback,
                              BookCategoryNavigator dataCallback, boolean isLarge, boolean isFirstOnly, int imageHeight,
                              ViewConfig config, int type, boolean isSpecial) {
        this.context = context;
        this.dataSource = dataSource;
        this.isFirstOnly = isFirstOnly;
        this.isSpecial = isSpecial;
        this.imageHeight = imageHeight;
    }

    /** {@code pageWidth} is how many chapters a page shows. */
    public void setData(Channel channel, int pageWidth) {
        this.channel = channel;
        // A zero or negative width is raised to 1, so every page holds at least one chapter and
        // page starts keep advancing.
        perPage = Math.max(1, pageWidth);
        chapters.clear();
        // First-only wins over special when both flags are set; channel must not be null here, as
        // its lists are read directly.
        chapters.addAll(isFirstOnly ? channel.firstOnlyChapters : isSpecial ? channel.specialChapters : channel.chapters);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return PageCells.pageCount(chapters.size(), perPage);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 chapters a page, page 2 begins at chapter index 6 and asks for 3 cells.
        View page = PageCells.grid(context, chapters, position * perPage, perPage, perPage, imageHeight,
                new PageCells.Binder<ChapterInfo>() {
                    @Override
                    public String imageUrl(ChapterInfo item) {
                        return item.cover;
                    }

                    @Override
                    public String title(ChapterInfo item) {
                        return item.name;
                    }

                    @Override
                    public void onClick(ChapterInfo item, int index) {
                        // Clicks are dropped when no data source was given.
                        if (dataSource != null) {
                            dataSource.onChapterClick(channel, item, false, index);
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
        // The page view itself is the key returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes ViewPager drop and re-create every page on notifyDataSetChanged, so a new channel
        // or width is always drawn.
        return POSITION_NONE;
    }
}
