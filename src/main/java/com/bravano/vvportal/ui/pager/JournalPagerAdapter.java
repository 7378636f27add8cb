/*
 * Shows journal entries in a ViewPager, one PageCells cell per pager page, each at a fixed height
 * taken from resources. The adapter keeps its own copy of the entries: the constructor fills it,
 * and setPages replaces it and redraws at once. A tap hands the entry to the ActivityCallback as a
 * selected book, when a callback was given.
 */
package com.bravano.vvportal.ui.pager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.pager.PageCells;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a journal row: one journal page (an entry with its picture and title) a pager page; a tap opens
 * the entry on the screen.
 */
public class JournalPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final ActivityCallback callback;
    /**
     * The adapter's own list, so callers may change theirs afterwards; a null list from the
     * constructor or setPages just leaves this list empty.
     */
    private final List<BookLoadEvent> pages = new ArrayList<>();

    public JournalPagerAdapter(Activity activity, ActivityCallback callback, List<BookLoadEvent> pages) {
        this.activity = activity;
        this.callback = callback;
        if (pages != null) {
            this.pages.addAll(pages);
        }
    }

    /** Shows these pages; returns their number, which the journal pager keeps as its page total. */
    public int setPages(List<BookLoadEvent> pages) {
        this.pages.clear();
        if (pages != null) {
            this.pages.addAll(pages);
        }
        // With POSITION_NONE below, this recreates every page, including those already on screen.
        notifyDataSetChanged();
        return this.pages.size();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same dimension is read for every page, so all pages share one height.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.journal_group_h);
        View page = PageCells.cell(activity, pages.get(position), position, height,
                new PageCells.Binder<BookLoadEvent>() {
                    @Override
                    public String imageUrl(BookLoadEvent item) {
                        return item.coverUrl;
                    }

                    @Override
                    public String title(BookLoadEvent item) {
                        return item.title;
                    }

                    @Override
                    public void onClick(BookLoadEvent item, int index) {
                        // With a null callback, taps do nothing.
                        if (callback != null) {
                            callback.onBookSelected(item);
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

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
