/*
 * The constructor finds the title, book frame and update views and makes this holder the click
 * listener for the update notice and the store link; bind then fills them for one channel. Cover
 * taps go through an anonymous PageCells.Binder instead, which hands the tapped book to the
 * listener. All three kinds of tap are dropped whenever ClickGuard.isFastClick returns true.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.pager.PageCells;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the book set screen: the set's title and its books' covers, three to a line; under them the
 * notice of new content (while there is an update) and the way to the book store.
 */
public class BookSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Covers per line in the grid.
     */
    private static final int COLUMNS = 3;

    /** Told of a tap on a book cover, on the store link and on the update notice. */
    public interface OnBookCoverListener {
        void onBookCoverClick(Book book);

        void onOpenBookStore();

        void onUpdateAlert();
    }

    private final TextView titleView;
    private final FrameLayout booksView;
    private final TextView updateView;
    private final ViewConfig config;
    private final OnBookCoverListener listener;

    public BookSetViewHolder(View itemView, ViewConfig config, OnBookCoverListener listener) {
        super(itemView);
        this.config = config;
        this.listener = listener;
        titleView = itemView.findViewById(R.id.tv_book_set_title);
        booksView = itemView.findViewById(R.id.fl_book_set_books);
        updateView = itemView.findViewById(R.id.tv_book_set_update);
        updateView.setOnClickListener(this);
        itemView.findViewById(R.id.tv_book_set_store).setOnClickListener(this);
    }

    /** Shows the books of the channel's first set (or, without sets, of all its entries). */
    public void bind(Channel channel) {
        ViewUtils.setText(titleView, channel.title);
        List<Book> books = new ArrayList<>();
        // bookSets, and chapters below, are read without a null check, so the channel must carry
        // non-null lists.
        if (!channel.bookSets.isEmpty()) {
            books.addAll(channel.bookSets.get(0).books);
        } else {
            // A channel's entries hold a book each (or a series' books): the row lists them all.
            for (ChapterInfo chapter : channel.chapters) {
                books.addAll(chapter.books);
            }
        }
        // The frame is emptied on each bind because holders are reused; without this, a recycled
        // row would stack a new grid on top of the old one.
        booksView.removeAllViews();
        // The grid covers every book from index 0 to books.size(), three per line at the
        // configured cover height, and fills the frame's width.
        booksView.addView(PageCells.grid(itemView.getContext(), books, 0, books.size(), COLUMNS, config.coverHeight,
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
                        if (!ClickGuard.isFastClick()) {
                            listener.onBookCoverClick(item);
                        }
                    }
                }), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Read from the application on every bind, so the notice follows the current update flag
        // each time the row is redrawn.
        updateView.setVisibility(BaseApplication.instance.hasUpdate ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        // Only the update notice and the store link have this listener, so any other id is the
        // store link.
        if (v.getId() == R.id.tv_book_set_update) {
            listener.onUpdateAlert();
        } else {
            listener.onOpenBookStore();
        }
    }
}
