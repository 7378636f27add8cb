/*
 * Keeps its own copy of the books, which setData replaces, addData extends and clearData empties,
 * each followed by the matching RecyclerView notification. Every cell is an ImageListViewHolder
 * built with the span count, the landscape flag and the item count at creation time, then bound
 * with its position and book.
 */
package com.bravano.vvportal.recycler.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.viewholder.ImageListViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged book grid of a category page: one cell per book (cover, name, author, prices, action), pages
 * appended as they load; taps go to the screen's channel-action listener.
 */
public class BookAdapter extends RecyclerView.Adapter<ImageListViewHolder> {
    private final LayoutInflater inflater;
    private final Activity activity;
    /**
     * The lists passed in are copied rather than kept, so later changes to them are not seen until
     * they are passed again.
     */
    private final ArrayList<Book> books = new ArrayList<>();
    private final ViewConfig config;
    private final int spanCount;
    private final BookActionListener2 listener;

    public BookAdapter(Activity activity, List<Book> books, ViewConfig config, int spanCount, BookActionListener2 listener) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        if (books != null) {
            this.books.addAll(books);
        }
        this.config = config;
        // Kept at 1 or more, because addData uses it to size the redrawn last row, and a span
        // count of 0 would redraw nothing there.
        this.spanCount = Math.max(1, spanCount);
        this.listener = listener;
    }

    /** The first page. */
    public void setData(List<Book> page) {
        books.clear();
        if (page != null) {
            books.addAll(page);
        }
        notifyDataSetChanged();
    }

    /** A further page, after the books shown. */
    public void addData(List<Book> page) {
        if (page == null || page.isEmpty()) {
            return;
        }
        // With 3 columns and 7 books shown, adding 3 redraws positions 4 to 6 (start 7 minus 3,
        // count 3) and then inserts 7 to 9. With 2 books shown, it redraws only 0 and 1, since
        // Math.max floors the start at 0 and Math.min caps the count at start.
        int start = books.size();
        books.addAll(page);
        // The row that was last before may now have a divider, so it is redrawn with the new ones.
        notifyItemRangeChanged(Math.max(0, start - spanCount), Math.min(start, spanCount));
        notifyItemRangeInserted(start, page.size());
    }

    public void clearData() {
        books.clear();
        notifyDataSetChanged();
    }

    /** The books shown, which the page keeps over a re-creation. */
    public ArrayList<Book> getData() {
        return books;
    }

    @Override
    public ImageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // books.size() is read when the holder is made, so a holder reused after addData keeps the
        // count from its creation.
        return new ImageListViewHolder(inflater.inflate(R.layout.holder_image_list, parent, false), activity,
                DeviceUtil.isLandscape(), false, spanCount, config, listener, books.size());
    }

    @Override
    public void onBindViewHolder(ImageListViewHolder holder, int position) {
        holder.bind(position, books.get(position), true, null);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
