/*
 * Shows a list of books in a RecyclerView, one ImageListViewHolder per book, built from the
 * holder_image_list layout. setData copies the given list, so later changes to the caller's list
 * are not seen until setData runs again. Each holder gets the activity, the landscape state and
 * the current book count, and binds one book with the showAll flag and the channel. Book actions
 * from the rows reach the activity only when it implements BookActionListener2.
 */
package com.bravano.vvportal.module.series.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.recyclerview.viewholder.ImageListViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of a series channel, one per row with cover, name, prices and action: the few previewed in the
 * channel row of a page, or all of them on the channel's "more" page. {@code compact} draws the short rows of
 * course channels (no author, intro or divider); {@code showAll} shows the full-size content rows. Taps go to
 * the hosting screen, which handles book actions.
 */
public class SeriesBookAdapter extends RecyclerView.Adapter<ImageListViewHolder> {
    private final LayoutInflater inflater;
    private final Activity activity;
    private final boolean showAll;
    private final boolean compact;
    private final ViewConfig config;
    private final List<Book> books = new ArrayList<>();
    private Channel channel;

    public SeriesBookAdapter(Context context, boolean showAll, boolean compact) {
        this.inflater = LayoutInflater.from(context);
        // The context must be an Activity; any other context fails this cast with a
        // ClassCastException at construction.
        this.activity = (Activity) context;
        this.showAll = showAll;
        this.compact = compact;
        this.config = new ViewConfig(context.getResources());
    }

    public SeriesBookAdapter(Context context, boolean showAll, boolean compact, Channel channel, List<Book> books) {
        this(context, showAll, compact);
        setData(books, channel);
    }

    /**
     * Replaces the books and the channel together and redraws every row; a null list leaves the
     * adapter empty.
     */
    public void setData(List<Book> books, Channel channel) {
        this.channel = channel;
        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    @Override
    public ImageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BookActionListener2 handler = activity instanceof BookActionListener2 ? (BookActionListener2) activity : null;
        // The book count and the landscape state are read when each holder is created, not on
        // bind, and the holder keeps the values it was given.
        return new ImageListViewHolder(inflater.inflate(R.layout.holder_image_list, parent, false), activity,
                DeviceUtil.isLandscape(), compact, 1, config, handler, books.size());
    }

    @Override
    public void onBindViewHolder(ImageListViewHolder holder, int position) {
        // The holder is bound with the channel set by the most recent setData.
        holder.bind(position, books.get(position), showAll, channel);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
