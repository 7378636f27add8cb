/*
 * RecyclerView adapter over its own copy of a Book list. It creates MoreBookHolder cells sized
 * from the ui2 cover dimensions and wires each one to the BookActionHandler. setData and clear
 * replace the copy and redraw every row, since no per-item changes are tracked.
 */
package com.bravano.vvportal.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.viewholder.MoreBookHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The book grid of a store search's results; a tap on a book goes to the handler (which opens its detail).
 */
public class SearchResultAdapter extends RecyclerView.Adapter<MoreBookHolder> {
    private final LayoutInflater inflater;
    private final BookActionHandler handler;
    /**
     * Filled by copying, so the adapter does not see later changes to the caller's list until
     * setData is called.
     */
    private final List<Book> data = new ArrayList<>();
    private final int coverWidth;
    private final int coverHeight;

    public SearchResultAdapter(Context context, List<Book> books, BookActionHandler handler) {
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        Resources res = context.getResources();
        // Read once, in pixels, so every holder gets the same cover size.
        coverWidth = res.getDimensionPixelSize(R.dimen.ui2_book_cover_width);
        coverHeight = res.getDimensionPixelSize(R.dimen.ui2_book_cover_height);
        if (books != null) {
            data.addAll(books);
        }
    }

    public void setData(List<Book> books) {
        data.clear();
        if (books != null) {
            data.addAll(books);
        }
        // A null list leaves the grid empty. notifyDataSetChanged rebinds all rows because no
        // differences between the old and new lists are computed.
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public MoreBookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MoreBookHolder holder = new MoreBookHolder(inflater.inflate(R.layout.holder_more_book, parent, false),
                coverWidth, coverHeight);
        holder.setListener(handler);
        return holder;
    }

    @Override
    public void onBindViewHolder(MoreBookHolder holder, int position) {
        holder.bind(position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
