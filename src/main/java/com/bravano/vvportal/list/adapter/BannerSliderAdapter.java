/*
 * Keeps its own copy of the books and redraws every card on each change through
 * notifyDataSetChanged. Holders are built with the shared view config and with whatever listener
 * is set when they are created.
 */
package com.bravano.vvportal.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookClickListener;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.recyclerview.viewholder.BannerSliderCardViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal slider of a goods row: the books of the row's first goods as cards with cover, name and
 * prices; a tap on a card goes to the book click listener.
 */
public class BannerSliderAdapter extends RecyclerView.Adapter<BannerSliderCardViewHolder> {
    private final LayoutInflater inflater;
    private final ViewConfig config;
    private final List<Book> books = new ArrayList<>();
    private BookClickListener listener;

    public BannerSliderAdapter(Context context, ViewConfig config) {
        this.inflater = LayoutInflater.from(context);
        this.config = config;
    }

    /**
     * Call this before the first cards appear. The listener reaches a holder only in
     * onCreateViewHolder, so holders already created keep the one they were given.
     */
    public void setBookClickListener(BookClickListener listener) {
        this.listener = listener;
    }

    public void setBooks(List<Book> books) {
        // Copies the elements, so later changes to the caller's list do not show until setBooks
        // runs again; null just empties the slider.
        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    public void clearBooks() {
        books.clear();
        notifyDataSetChanged();
    }

    @Override
    public BannerSliderCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BannerSliderCardViewHolder holder = new BannerSliderCardViewHolder(
                inflater.inflate(R.layout.holder_banner_slider_card, parent, false), config);
        holder.setClickListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(BannerSliderCardViewHolder holder, int position) {
        // Every card is bound with the flag true. Position indexes the adapter's own copy, which
        // is what getItemCount counts.
        holder.bindBook(books.get(position), true);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
