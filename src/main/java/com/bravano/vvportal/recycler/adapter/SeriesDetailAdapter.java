/*
 * Keeps the series and a copy of its location's books, refreshed together by setSeries, and maps
 * list position 0 to the header and position n to books[n-1]. The constructor reads the cover size
 * from dimension resources once. Every book holder is built with that size and the shared handler.
 * setData is the public refresh; the constructor uses setSeries without notifying.
 */
package com.bravano.vvportal.recycler.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ContentPosition;
import com.bravano.vvportal.recyclerview.viewholder.MoreBookHolder;
import com.bravano.vvportal.recyclerview.viewholder.SeriesDetailViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A series' detail list: a full-width header (view type 0) with the series' cover, intro and prices, then one
 * cell per book of the series; a tap on a book goes to the handler.
 */
public class SeriesDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BOOK = 1;

    private final LayoutInflater inflater;
    private final BookActionHandler handler;
    private final int coverWidth;
    private final int coverHeight;
    private final List<Book> books = new ArrayList<>();
    private ContentPosition series;

    public SeriesDetailAdapter(Context context, ContentPosition series, BookActionHandler handler,
                               SeriesDetailViewHolder.Listener headerListener) {
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        Resources res = context.getResources();
        coverWidth = res.getDimensionPixelSize(R.dimen.ui2_book_cover_width);
        coverHeight = res.getDimensionPixelSize(R.dimen.ui2_book_cover_height);
        setSeries(series);
    }

    public void setData(ContentPosition series) {
        setSeries(series);
        notifyDataSetChanged();
    }

    private void setSeries(ContentPosition series) {
        this.series = series;
        books.clear();
        // A series with no location keeps an empty book list, so only the header row shows.
        if (series != null && series.location != null) {
            books.addAll(series.location.books);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later row is a book.
        return position == 0 ? TYPE_HEADER : TYPE_BOOK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new SeriesDetailViewHolder(inflater.inflate(R.layout.holder_series_detail_header, parent, false));
        }
        MoreBookHolder holder = new MoreBookHolder(inflater.inflate(R.layout.holder_more_book, parent, false),
                coverWidth, coverHeight);
        holder.setListener(handler);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Book rows read books.get(position - 1) to skip the header, for example list position 1
        // shows books.get(0). The holder itself still receives the raw position.
        if (holder instanceof SeriesDetailViewHolder) {
            ((SeriesDetailViewHolder) holder).bind(series);
        } else {
            ((MoreBookHolder) holder).bind(position, books.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // A null series gives an empty list, without even a header. Otherwise there is one header
        // plus one row per book, so 3 books make 4 rows.
        return series == null ? 0 : 1 + books.size();
    }
}
