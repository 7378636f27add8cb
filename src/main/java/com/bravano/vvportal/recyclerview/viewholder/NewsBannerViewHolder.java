/*
 * Shows a channel as a titled list of news items: bind trims the first chapter's items to the
 * channel's display count, hands them to a NewsAdapter, and updates the title bar with a more
 * flag. The nested RecyclerView and its adapter are built once in the constructor and reused for
 * every bind. Tapping the title bar's more button sends the last bound channel to the
 * ActivityCallback, unless ClickGuard treats the tap as too fast.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.common.ChannelViewHelper;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.ui.adapter.NewsAdapter;
import com.bravano.vvportal.util.ClickGuard;

import java.util.ArrayList;

public class NewsBannerViewHolder extends RecyclerView.ViewHolder implements ChannelTitleBar.OnChannelTitleMoreClickListener {

    private final View rootView;
    private ChannelTitleBar titleBar;
    private RecyclerView newsList;

    private NewsAdapter adapter;
    private final ViewConfig listener;
    private final ActivityCallback moreListener;
    /**
     * Set by buildNewsList and read right after it in bind to decide whether the title bar offers
     * more; it only changes when the first chapter has items.
     */
    private boolean hasMore;

    private Channel data;

    public NewsBannerViewHolder(View itemView, ViewConfig listener, ActivityCallback moreListener) {
        super(itemView);
        rootView = itemView;

        this.listener = listener;
        this.moreListener = moreListener;

        bindViews(itemView);
        setupList();
    }

    /**
     * Takes items only from the first chapter; data.chapters must be non-null, and an empty
     * chapter list or a first chapter with null or no items yields an empty list.
     */
    private ArrayList<BookLoadEvent> buildNewsList(Channel data) {
        ArrayList<BookLoadEvent> itemList = new ArrayList<>();
        if (!data.chapters.isEmpty()) {
            ChapterInfo chapterInfo = data.chapters.get(0);

            if (chapterInfo.items != null && !chapterInfo.items.isEmpty()) {
                int totalCount = chapterInfo.items.size();
                // With displayCount 3 and 5 items, the first three are copied and hasMore becomes
                // true; with displayCount 5 or more, all five are copied and hasMore is false.
                if (data.displayCount < totalCount) {
                    hasMore = true;
                    for (int i = 0; i < data.displayCount; i++) {
                        itemList.add(chapterInfo.items.get(i));
                    }
                } else {
                    hasMore = false;
                    itemList.addAll(chapterInfo.items);
                }
            }
        }
        return itemList;
    }

    private void bindViews(View itemView) {
        titleBar = (ChannelTitleBar) itemView.findViewById(R.id.ctb_banner_news);
        newsList = (RecyclerView) itemView.findViewById(R.id.rv_news);
    }

    private void setupList() {
        titleBar.setChannelTitleMoreClickListener(this);
        adapter = new NewsAdapter(BaseApplication.instance, listener, moreListener);

        newsList.setItemAnimator(new BannerItemAnimator());
        newsList.setLayoutManager(new LinearLayoutManager(BaseApplication.instance));
        newsList.setHasFixedSize(true);
        newsList.setAdapter(adapter);
        newsList.setFocusable(false);
    }

    public void bind(int position, Channel data) {
        this.data = data;

        // Must run before bindChannelTitle below, because it sets the hasMore flag that call
        // reads.
        ArrayList<BookLoadEvent> itemList = buildNewsList(data);

        adapter.setData(data, itemList);

        ChannelViewHelper.setChannelVisibility(rootView, data);
        ChannelViewHelper.bindChannelTitle(data.title, data.subtitle, data.titleVisible, titleBar, hasMore);
    }

    @Override
    public void onMoreClick() {
        // Drops taps that ClickGuard reports as too quick; data is null if the button is tapped
        // before any bind.
        if (ClickGuard.isFastClick()) return;
        moreListener.onChannelClick(data);
    }
}
