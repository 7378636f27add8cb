/*
 * Keeps a copy of the page's channels and picks a holder type per channel: a big banner by display
 * mode, a big cover when layout mode one or three is on and the channel has book sets, and a plain
 * set row otherwise. Banner holders are remembered at creation so that resume, pause and release
 * can reach their autoplay. Every bind reads the channel's saved pager page from pagerPositions,
 * which the caller may pass in to share.
 */
package com.bravano.vvportal.recycler.adapter;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.recyclerview.viewholder.BookSetBigBannerViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.BookSetBigCoverViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.BookSetViewHolder;
import com.bravano.vvportal.ui.adapter.base.BaseItemAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the book set screen, one per channel of its page: big-banner channels as auto-playing banners,
 * and book sets as big covers in a pager (page layouts one and three) or as a row of covers. The pager rows come
 * back on the page they were left on ({@code pagerPositions}, by channel id).
 */
public class BookSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SET = 0;
    private static final int TYPE_BIG_COVER = 1;
    private static final int TYPE_BIG_BANNER = 2;

    private final Activity activity;
    private final LayoutInflater inflater;
    private final ViewConfig config;
    /**
     * Keyed by channel id and read on every bind with 0 as the default; setData clears it only
     * when asked to.
     */
    private final SparseIntArray pagerPositions;
    private final BookDataListener dataListener;
    private final BookActionListener2 actionListener;
    private final BookSetViewHolder.OnBookCoverListener coverListener;
    private final List<Channel> channels = new ArrayList<>();
    /**
     * Holds every banner holder created so far. A holder stays here while recycled, so resume and
     * pause also reach off-screen banners until release empties the set.
     */
    private final Set<BookSetBigBannerViewHolder> banners = new HashSet<>();
    /**
     * Read once when the adapter is built, so rows switch between big covers and set rows only in
     * a new adapter.
     */
    private final boolean bigCovers = CommonUtils.isModeOne() || CommonUtils.isModeThree();

    public BookSetAdapter(Activity activity, SparseIntArray pagerPositions, BookDataListener dataListener,
                          BookActionListener2 actionListener, ActivityCallback activityCallback,
                          BookSetViewHolder.OnBookCoverListener coverListener, BookActionListener categoryListener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.config = new ViewConfig(activity.getResources());
        // A null map is replaced by a private one, so saved pages then last only as long as this
        // adapter.
        this.pagerPositions = pagerPositions != null ? pagerPositions : new SparseIntArray();
        this.dataListener = dataListener;
        this.actionListener = actionListener;
        this.coverListener = coverListener;
    }

    public int getDataCount() {
        return channels.size();
    }

    /** Shows the page's channels; {@code clearPositions} sends every pager row back to its first page. */
    public void setData(List<Channel> bookSets, boolean clearPositions) {
        // Clearing happens before the channels change, so every row of the new page binds on page
        // 0, even for channel ids seen before.
        if (clearPositions) {
            pagerPositions.clear();
        }
        channels.clear();
        if (bookSets != null) {
            channels.addAll(bookSets);
        }
        notifyDataSetChanged();
    }

    public void resume() {
        for (BookSetBigBannerViewHolder banner : banners) {
            banner.resumeAutoPlay();
        }
    }

    public void pause() {
        for (BookSetBigBannerViewHolder banner : banners) {
            banner.pauseAutoPlay();
        }
    }

    /** The screen is going away: the banners stop their pages for good. */
    public void release() {
        // After release the set is empty, so later resume or pause calls reach no banner until new
        // banner holders are created and tracked again.
        for (BookSetBigBannerViewHolder banner : banners) {
            banner.pauseAdapter();
        }
        banners.clear();
    }

    @Override
    public int getItemViewType(int position) {
        Channel channel = channels.get(position);
        // Display mode wins over layout mode, so a big-banner channel is a banner row in every
        // layout.
        if (channel.displayMode == BaseItemAdapter.MODE_BIG_BANNER) {
            return TYPE_BIG_BANNER;
        }
        // bookSets must be non-null here, and an empty list falls back to TYPE_SET even in modes
        // one and three.
        return bigCovers && !channel.bookSets.isEmpty() ? TYPE_BIG_COVER : TYPE_SET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BIG_BANNER:
                BookSetBigBannerViewHolder banner = new BookSetBigBannerViewHolder(
                        inflater.inflate(R.layout.holder_channel_big_banner, parent, false), activity, config,
                        dataListener, actionListener, 0, true);
                // Added on creation, not on bind, so a recycled banner is tracked once however
                // many channels it shows.
                banners.add(banner);
                return banner;
            case TYPE_BIG_COVER:
                return new BookSetBigCoverViewHolder(inflater.inflate(R.layout.holder_book_set_big_cover, parent, false),
                        activity, dataListener, actionListener, config);
            default:
                return new BookSetViewHolder(inflater.inflate(R.layout.holder_book_set, parent, false), config,
                        coverListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Channel channel = channels.get(position);
        // For example, a channel with id 12 stored at page 2 binds on page 2, and one never stored
        // binds on 0. The plain set row does not use the page.
        int page = pagerPositions.get(channel.id, 0);
        if (holder instanceof BookSetBigBannerViewHolder) {
            ((BookSetBigBannerViewHolder) holder).bind(1, channel, page);
        } else if (holder instanceof BookSetBigCoverViewHolder) {
            ((BookSetBigCoverViewHolder) holder).bindBookSet(position, channel, page);
        } else {
            ((BookSetViewHolder) holder).bind(channel);
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
