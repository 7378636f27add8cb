/*
 * Wraps BaseItemAdapter by optionally putting one extra row at position 0 and shifting every other
 * position down by one before delegating, so the base class always sees its own 0-based indexes.
 * showBabyRow turns that row on, and nothing here turns it off. setData replaces the base class's
 * items list. Both call notifyDataSetChanged, so the whole list is redrawn.
 */
package com.bravano.vvportal.recycler.adapter;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.baby.BabyItemHolder;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookClickListener;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.ui.adapter.base.BaseItemAdapter;

import java.util.List;

/**
 * The rows of a store channel page (home, discover or a channel opened from them): the channel rows of
 * {@link BaseItemAdapter}, with the store's category navigation and book taps, and on the recommend page of
 * a baby app the baby row first.
 */
public class SeriesChannelAdapter extends BaseItemAdapter {

    public SeriesChannelAdapter(int pageId, Activity activity, SparseIntArray positions, BookDataListener dataListener,
                                BookActionListener2 actionListener2, BookCategoryNavigator navigator,
                                ActivityCallback activityCallback, BookActionListener actionListener,
                                BookClickListener bookClickListener) {
        // The base gets the activity, pageId, positions and listeners; the remaining arguments are
        // fixed as 0, null, null and false for every channel page. navigator and bookClickListener
        // are inherited fields, so they can only be set after the super call.
        super(activity, dataListener, actionListener2, activityCallback, actionListener, positions, pageId, 0, null, null,
                false);
        this.navigator = navigator;
        this.bookClickListener = bookClickListener;
    }

    /** View type of the baby row. */
    private static final int TYPE_BABY = -1;
    /** Whether the rows start with the baby row (the store's recommend page of a baby app). */
    private boolean babyRow;

    /** The rows start with the baby row, which shows the user's baby and opens its records. */
    public void showBabyRow() {
        babyRow = true;
        notifyDataSetChanged();
    }

    private int babyRows() {
        return babyRow ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with the baby row on: position 0 is TYPE_BABY, and position 3 asks the base for
        // its type at 2. With it off, babyRows() is 0 and every call passes straight through. A
        // base view type of -1 would be taken for the baby row.
        return position < babyRows() ? TYPE_BABY : super.getItemViewType(position - babyRows());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_BABY ? new BabyItemHolder(inflater.inflate(R.layout.holder_rec_baby, parent, false))
                : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row is chosen by holder class rather than position. The baby holder takes no data,
        // and the other rows get the shifted position, so they bind the same item their view type
        // came from.
        if (holder instanceof BabyItemHolder) {
            ((BabyItemHolder) holder).bindData();
        } else {
            super.onBindViewHolder(holder, position - babyRows());
        }
    }

    @Override
    public int getItemCount() {
        // Adds the baby row to the base count, keeping the count in step with the position shift
        // above.
        return super.getItemCount() + babyRows();
    }

    /** Shows the page's channel rows. */
    public void setData(List<Channel> channels) {
        // Clearing first makes this a replacement rather than an append. Null channels leave the
        // page with no channel rows; the baby row, if on, still shows.
        items.clear();
        if (channels != null) {
            items.addAll(channels);
        }
        notifyDataSetChanged();
    }
}
