/*
 * RecyclerView adapter for a channel page: the host fills the list from getItems, each Channel's
 * displayMode picks a view type, and onBindViewHolder hands the channel to the matching holder.
 * State shared with the host includes pageCache, which holders read at bind and the host keeps up
 * to date, and the sets of live banner and search holders, which onHostPause, onHostResume and
 * setKeywords walk. navigator and bookClickListener are handed to rows only when those rows are
 * created, so they must be set before the first layout.
 */
package com.bravano.vvportal.ui.adapter.base;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookClickListener;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.microlib.model.ListItem;
import com.bravano.vvportal.microlib.page.ChannelSearchImgHolder;
import com.bravano.vvportal.microlib.page.ChannelSearchSearchHolder;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.recyclerview.viewholder.BannerHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerSliderViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.BigBannerViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelSeriesMoreButtonHolder;
import com.bravano.vvportal.recyclerview.viewholder.NewsBannerViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.SmallBannerViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a channel page (store, book set, channel or micro-library page): one row per channel, drawn by
 * the row kind its display mode names. Pagers inside rows come back on the page they were left on
 * ({@code pageCache}, by channel id, which the page keeps through the rows' BookDataListener); auto-playing
 * banners stop while the page is hidden.
 *
 * <p>Display modes: 1 chapter covers in pages, 2 big banner, 3 news, 4 book slider, 5 category icons, 6 search
 * bar, 7 library logo with search and history; any other mode lists the books of the channel's first chapter.
 */
public class BaseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The mode values double as view types, so modes 1 to 7 each get their own holder class.
     */
    public static final int MODE_SMALL_BANNER = 1;
    public static final int MODE_BIG_BANNER = 2;
    public static final int MODE_NEWS = 3;
    public static final int MODE_SLIDER = 4;
    public static final int MODE_CATEGORY = 5;
    public static final int MODE_SEARCH = 6;
    public static final int MODE_SEARCH_IMG = 7;
    /** View type of the plain book list rows. */
    private static final int TYPE_BOOKS = 0;

    protected final Activity activity;
    protected final LayoutInflater inflater;
    protected final ViewConfig config;
    protected final BookDataListener dataListener;
    protected final BookActionListener2 actionListener2;
    protected final ActivityCallback activityCallback;
    protected final BookActionListener actionListener;
    /** Set only where the screen opens categories and books from rows (the store's channel pages). */
    protected BookCategoryNavigator navigator;
    /**
     * Handed to slider rows when they are created, so it must be set before the first slider row
     * exists.
     */
    protected BookClickListener bookClickListener;
    /**
     * getItems returns this list itself; callers that change it must call a notify method
     * themselves.
     */
    protected final List<Channel> items = new ArrayList<>();
    /**
     * Keyed by channel id, 0 when absent; the host's array is shared, so pages it saves are seen
     * at the next bind.
     */
    protected final SparseIntArray pageCache;
    /**
     * Read when a search row is created, so a later change reaches only rows created after it.
     */
    protected int openId;
    protected final int openType;
    protected final String token;
    protected final String fId;
    /** A micro-library page: its search rows show the library's search history. */
    protected final boolean last;

    /**
     * Every banner holder ever created is kept, so pause and resume reach each one, recycled or
     * not.
     */
    private final Set<BigBannerViewHolder> banners = new HashSet<>();
    /**
     * Kept so setKeywords can push the history into rows already on screen without a rebind.
     */
    private final Set<ChannelSearchImgHolder> searchRows = new HashSet<>();
    private List<ListItem> keywords = new ArrayList<>();
    /**
     * 0 until setThemeColor is called; search rows read it at bind.
     */
    private int themeColor;

    public BaseItemAdapter(Activity activity, BookDataListener dataListener, BookActionListener2 actionListener2,
                           ActivityCallback activityCallback, BookActionListener actionListener, SparseIntArray positions,
                           int openId, int openType, String token, String fId, boolean last) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.config = new ViewConfig(activity.getResources());
        this.dataListener = dataListener;
        this.actionListener2 = actionListener2;
        this.activityCallback = activityCallback;
        this.actionListener = actionListener;
        // Without a host array the pages live only as long as this adapter.
        this.pageCache = positions != null ? positions : new SparseIntArray();
        this.openId = openId;
        this.openType = openType;
        this.token = token;
        this.fId = fId;
        this.last = last;
    }

    public List<Channel> getItems() {
        return items;
    }

    /** The library's saved searches, shown under its search row. */
    public void setKeywords(List<ListItem> keywords) {
        // Null becomes an empty list; rows already on screen are updated here, new ones get it in
        // onBindViewHolder.
        this.keywords = keywords != null ? keywords : new ArrayList<>();
        for (ChannelSearchImgHolder row : searchRows) {
            row.updateHistory(this.keywords);
        }
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        // A full rebind, since the search rows take the color only when bound.
        notifyDataSetChanged();
    }

    public void onHostPause() {
        // Called by the host when the page is hidden; nothing pauses the banners by itself.
        for (BigBannerViewHolder banner : banners) {
            banner.pauseAutoPlay();
        }
    }

    public void onHostResume() {
        for (BigBannerViewHolder banner : banners) {
            banner.resumeAutoPlay();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int mode = items.get(position).displayMode;
        // Modes outside 1 to 7 fall back to 0: mode 9 or 0 both give the book list, and 0 clashes
        // with no mode.
        return mode >= MODE_SMALL_BANNER && mode <= MODE_SEARCH_IMG ? mode : TYPE_BOOKS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case MODE_SMALL_BANNER:
                // navigator is read here, so rows created before it is set keep null.
                return new SmallBannerViewHolder(inflater.inflate(R.layout.holder_channel_small_banner, parent, false),
                        activity, config, dataListener, actionListener2, actionListener, navigator, false, false,
                        viewType, false);
            case MODE_BIG_BANNER:
                // A micro-library page's banner pages through the channel's groups, a store's through
                // its chapters.
                BigBannerViewHolder banner = new BigBannerViewHolder(
                        inflater.inflate(R.layout.holder_channel_big_banner, parent, false), activity, config,
                        dataListener, actionListener2, true, 0, last);
                // Recorded so onHostPause and onHostResume reach this banner.
                banners.add(banner);
                return banner;
            case MODE_NEWS:
                return new NewsBannerViewHolder(inflater.inflate(R.layout.holder_channel_news, parent, false), config,
                        activityCallback);
            case MODE_SLIDER:
                return new BannerSliderViewHolder(inflater.inflate(R.layout.holder_channel_slider, parent, false), config,
                        bookClickListener, navigator);
            case MODE_CATEGORY:
                return new BannerHolder(inflater.inflate(R.layout.holder_channel_micro_banner, parent, false), activity,
                        config, dataListener, actionListener2, 0, false);
            case MODE_SEARCH:
                return new ChannelSearchSearchHolder(inflater.inflate(R.layout.holder_channel_search, parent, false));
            case MODE_SEARCH_IMG:
                ChannelSearchImgHolder search = new ChannelSearchImgHolder(
                        inflater.inflate(R.layout.holder_channel_search_img, parent, false), openId, token, fId);
                // Recorded so setKeywords reaches this row.
                searchRows.add(search);
                return search;
            // Any unknown view type is a plain book list row, the same fallback as
            // getItemViewType.
            default:
                return new ChannelSeriesMoreButtonHolder(inflater.inflate(R.layout.holder_channel_series, parent, false),
                        activity, false, false);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Channel channel = items.get(position);
        // A channel not yet in the cache starts on page 0, e.g. a new channel id 42 gives 0.
        int page = pageCache.get(channel.id, 0);
        if (holder instanceof SmallBannerViewHolder) {
            ((SmallBannerViewHolder) holder).bind(position, channel, page);
        } else if (holder instanceof BigBannerViewHolder) {
            ((BigBannerViewHolder) holder).bind(1, channel, page);
        } else if (holder instanceof NewsBannerViewHolder) {
            ((NewsBannerViewHolder) holder).bind(position, channel);
        } else if (holder instanceof BannerSliderViewHolder) {
            ((BannerSliderViewHolder) holder).bindData(channel);
        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bind(position, channel, page);
        } else if (holder instanceof ChannelSearchSearchHolder) {
            ((ChannelSearchSearchHolder) holder).bind(channel, themeColor);
        } else if (holder instanceof ChannelSearchImgHolder) {
            ChannelSearchImgHolder search = (ChannelSearchImgHolder) holder;
            // History is set again on every bind, because a recycled row may have shown another
            // channel.
            search.bind(channel);
            search.updateHistory(keywords);
        } else {
            ((ChannelSeriesMoreButtonHolder) holder).bind(position, channel);
        }
    }

    @Override
    public int getItemCount() {
        // One row per channel.
        return items.size();
    }
}
