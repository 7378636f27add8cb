/*
 * RecyclerView adapter for the news row: setData swaps in the channel and entries, and every entry
 * is drawn by BannerNewsItemHolder, which picks its layout at bind time from channel and entry.
 */
package com.bravano.vvportal.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.recyclerview.viewholder.BannerNewsItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The news entries of a news row: title, time, author, counts and picture, each laid out as the channel or the
 * entry asks (picture left, right, on top, or text only); a tap opens the entry on the screen.
 */
public class NewsAdapter extends RecyclerView.Adapter<BannerNewsItemHolder> {
    private final LayoutInflater inflater;
    private final ActivityCallback callback;
    /**
     * A copy of the caller's list, so later changes to that list do not reach the adapter.
     */
    private final List<BookLoadEvent> news = new ArrayList<>();
    /**
     * Null until setData; the list is empty until then, so bind is never called with it unset.
     */
    private Channel channel;

    public NewsAdapter(Context context, ViewConfig config, ActivityCallback callback) {
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    public void setData(Channel channel, List<BookLoadEvent> news) {
        this.channel = channel;
        // Cleared first, so a null list leaves the row empty, not stale.
        this.news.clear();
        if (news != null) {
            this.news.addAll(news);
        }
        // A full refresh, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public BannerNewsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder re-applies the constraints of the entry's layout on every bind; this is the base one.
        return new BannerNewsItemHolder(inflater.inflate(R.layout.holder_news_v2_left, parent, false), callback);
    }

    @Override
    public void onBindViewHolder(BannerNewsItemHolder holder, int position) {
        // Position is passed too, so the holder can tell entries apart by place.
        holder.bind(channel, news.get(position), position);
    }

    @Override
    public int getItemCount() {
        return news.size();
    }
}
