/*
 * Provides one or two tabs for a book's detail screen: position 0 always shows a
 * BookDetailInfoFragment built from bookInfo, and any other position shows a CourseMediaFragment
 * for mediaSource and item. hasMedia sets the tab count, so the media tab exists only when it is
 * true. The handlers and listener passed to the constructor are held and attached to each fragment
 * as getItem creates it, so fragments receive them without going through their arguments.
 */
package com.bravano.vvportal.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.BasePagerAdapter;
import com.bravano.vvportal.fragment.BookDetailInfoFragment;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.callback.BookListener;
import com.bravano.vvportal.listener.CourseActionListener;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.fragment.CourseMediaFragment;

public class MediaTabPagerAdapter extends BasePagerAdapter {
    private final Course mediaSource;
    private final BookDetailData bookInfo;
    private final Book item;
    private final BookActionHandler handler;
    private final BookListener callback;
    private final BookCategoryNavigator observer;

    private final boolean hasMedia;

    private CourseActionListener listener;

    public MediaTabPagerAdapter(FragmentManager fm, boolean hasMedia, BookDetailData bookInfo, Course mediaSource,
                                Book item, CourseActionListener listener, BookActionHandler handler, BookListener callback, BookCategoryNavigator observer) {
        super(fm);
        this.hasMedia = hasMedia;
        this.mediaSource = mediaSource;
        this.item = item;
        this.bookInfo = bookInfo;
        this.listener = listener;
        this.handler = handler;
        this.callback = callback;
        this.observer = observer;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;

        // Position 0 is the detail tab; every other index falls through to the media tab, which
        // getCount limits to index 1.
        if (position == 0) {
            BookDetailInfoFragment f = BookDetailInfoFragment.newInstance(bookInfo);
            // The three book callbacks are set on the instance after newInstance rather than
            // passed through its arguments.
            f.setHandlers(handler, callback, observer);
            fragment = f;
        } else {
            CourseMediaFragment fragment_media =
                    CourseMediaFragment.newInstance(mediaSource, item, -1, true);
            // The course listener is attached here in the same way, after creation.
            fragment_media.setCourseActionListener(listener);
            fragment = fragment_media;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return hasMedia ? 2 : 1;
    }
}
