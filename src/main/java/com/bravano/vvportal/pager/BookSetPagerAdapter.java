/*
 * Adapts a list of books to a ViewPager with one PageCells cell per page. The adapter keeps its
 * own copy of the books, replaced whole by setBooks, and every data change rebuilds all pages
 * because getItemPosition always answers POSITION_NONE. Taps are passed to the given listener.
 */
package com.bravano.vvportal.pager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.model.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * The big-cover pager of a book set row: one book a page, its large cover and name; a tap opens the book.
 */
public class BookSetPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final ViewConfig config;
    private final BookActionListener2 listener;
    private final List<Book> books = new ArrayList<>();

    public BookSetPagerAdapter(Activity activity, ViewConfig config, List<Book> books, BookActionListener2 listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
        if (books != null) {
            // The given list is copied, so later changes to the caller's list do not reach the
            // pager until setBooks is called.
            this.books.addAll(books);
        }
    }

    public void setBooks(List<Book> books) {
        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cell is told its position, which PageCells hands back with a tap; the image uses the
        // large image height from the view config.
        View page = PageCells.cell(activity, books.get(position), position, config.largeImageHeight,
                new PageCells.Binder<Book>() {
                    @Override
                    public String imageUrl(Book item) {
                        return ImageHelper.getItemImageUrl(item);
                    }

                    @Override
                    public String title(Book item) {
                        return item.name;
                    }

                    @Override
                    public void onClick(Book item, int index) {
                        // With no listener a tap does nothing.
                        if (listener != null) {
                            listener.onBookClick(item);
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
        // Every page is dropped and rebuilt after notifyDataSetChanged, so a replaced list never
        // shows a stale cover.
        return POSITION_NONE;
    }
}
