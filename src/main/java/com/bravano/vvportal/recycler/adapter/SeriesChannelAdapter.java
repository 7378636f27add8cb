package com.bravano.vvportal.recycler.adapter;

import android.app.Activity;
import android.util.SparseIntArray;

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
 * {@link BaseItemAdapter}, with the store's category navigation and book taps.
 */
public class SeriesChannelAdapter extends BaseItemAdapter {

    public SeriesChannelAdapter(int pageId, Activity activity, SparseIntArray positions, BookDataListener dataListener,
                                BookActionListener2 actionListener2, BookCategoryNavigator navigator,
                                ActivityCallback activityCallback, BookActionListener actionListener,
                                BookClickListener bookClickListener) {
        super(activity, dataListener, actionListener2, activityCallback, actionListener, positions, pageId, 0, null, null,
                false);
        this.navigator = navigator;
        this.bookClickListener = bookClickListener;
    }

    /** Shows the page's channel rows. */
    public void setData(List<Channel> channels) {
        items.clear();
        if (channels != null) {
            items.addAll(channels);
        }
        notifyDataSetChanged();
    }
}
