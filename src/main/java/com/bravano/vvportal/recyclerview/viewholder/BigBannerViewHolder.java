/*
 * Shows a channel as a paging banner with a dot indicator, a title bar and a bottom bar. The
 * constructor looks up the views and wires the pager, adapter, indicator and page listener once.
 * bind then gives the channel to the adapter, picks the starting page, sizes the pager and places
 * the indicator according to sourceType. bind also stores sourceType, so the page listener can
 * report it to actionListener with each selected page. Outside callers drive auto-scroll and
 * adapter pausing through the pause and resume methods.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerAdapter;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerIndicator;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerPageChangeListener;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerViewPager;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.pager.BannerTransformer;
import com.bravano.vvportal.util.ViewUtils;

public class BigBannerViewHolder extends RecyclerView.ViewHolder {

    private BigBannerViewPager pager;
    private BigBannerIndicator indicator;
    private BigBannerAdapter adapter;
    private View bottomBar;
    private ChannelTitleBar titleBar;

    private final ViewConfig viewConfig;

    private final BookDataListener actionListener;
    private final BookActionListener2 bookListener;

    private final Context context;
    private final View rootView;
    private final boolean hasTitle;
    private int itemLimit;
    private final boolean useCoverImage;

    /**
     * Written by bind and read by BannerPageSelectListener, so page events carry the type of the
     * most recent bind; it is 0 before the first bind.
     */
    private int sourceType;

    public BigBannerViewHolder(View itemView, Context context, ViewConfig viewConfig, BookDataListener actionListener, BookActionListener2 bookListener, boolean hasTitle, int itemLimit, boolean useCoverImage) {
        super(itemView);
        this.useCoverImage = useCoverImage;
        this.itemLimit = itemLimit;
        this.rootView = itemView;
        this.viewConfig = viewConfig;
        this.context = context;
        this.actionListener = actionListener;
        this.bookListener = bookListener;
        this.hasTitle = hasTitle;
        // bindViews must run before setupPager, because setupPager uses the pager and indicator
        // fields it fills.
        bindViews(itemView);
        setupPager();
    }

    public void bind(int sourceType, Channel channel, int position) {
        this.sourceType = sourceType;
        // This local hasTitle is the result of binding the title and only drives the title bar's
        // visibility. The field hasTitle, fixed at construction, still decides the pager's height.
        boolean hasTitle = ViewUtils.bindChannelTitle(channel.title, channel.subtitle, channel.showMore, titleBar);
        adapter.setData(channel, useCoverImage);
        // Positions 0 and 999 are replaced by the adapter's startIndex, which is read after
        // setData so it matches the new data; any other position, e.g. 3, is used as is.
        if (position == 0 || position == 999) position = adapter.startIndex;
        pager.setCurrentItem(position);
        // Rebuilt after setData so the dot count follows the new channel's adapter.
        indicator.rebuildIndicators();
        applyBannerPadding(sourceType);
        updateIndicator(sourceType, hasTitle, channel, position);
        // A sourceType of 0 hides the whole row view after it has been laid out; other types show
        // it through showChannelView.
        if (sourceType == 0) ViewUtils.hideView(rootView);
        else ViewUtils.showChannelView(rootView, channel);
    }

    /**
     * Picks the pager size from the constructor's hasTitle and sourceType. The value kept in
     * topPadding becomes the pager height, and bottomPadding becomes the side padding and page
     * margin. With sourceType 0 the margin is 0, so pages fill the width; other types use
     * subPaddingTop.
     */
    private void applyBannerPadding(int sourceType) {
        int topPadding;
        int bottomPadding;
        if (!hasTitle) {
            if (sourceType == 0) {
                topPadding = viewConfig.fullHeight;
                bottomPadding = 0;
            } else {
                topPadding = viewConfig.subHeight;
                bottomPadding = viewConfig.subPaddingTop;
            }
        } else {
            if (sourceType == 0) {
                topPadding = viewConfig.titledFullHeight;
                bottomPadding = 0;
            } else {
                topPadding = viewConfig.titledSubHeight;
                bottomPadding = viewConfig.subPaddingTop;
            }
        }
        setBannerLayout(topPadding, bottomPadding);
    }

    /**
     * Uses paddingTop for the left padding, the right padding and the gap between pages, so
     * neighbouring pages show at the edges by that amount. The cast needs the pager's parent to be
     * a RelativeLayout.
     */
    private void setBannerLayout(int height, int paddingTop) {
        pager.setPadding(paddingTop, 0, paddingTop, 0);
        pager.setPageMargin(paddingTop);
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        ((RelativeLayout.LayoutParams) params).height = height;
    }

    /**
     * With sourceType 0 the indicator overlays the pager, the bottom bar is hidden and the title
     * bar follows the bound title. Other types show both bars. The dots are built from bannerList
     * when useCoverImage is set, otherwise from itemList.
     */
    private void updateIndicator(int sourceType, boolean hasTitle, Channel channel, int position) {
        boolean isFullScreen;
        boolean showBottomBar;
        boolean showTitleBar;
        if (sourceType == 0) {
            isFullScreen = true;
            showBottomBar = false;
            showTitleBar = hasTitle;
        } else {
            isFullScreen = false;
            showBottomBar = true;
            showTitleBar = true;
        }
        boolean isVisible = ViewUtils.bindIndicator(useCoverImage ? channel.bannerList : channel.itemList, indicator, 1, true);
        // The selected dot is set only when bindIndicator reports the indicator as shown.
        if (isVisible) {
            indicator.setSelectedPosition(position);
        }
        // The indicator overlays the pager's bottom edge when full screen, otherwise it sits below it
        android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) indicator.getLayoutParams();
        if (isFullScreen) {
            // Rules persist on a recycled holder, so the opposite rule is removed first; otherwise
            // a later bind could leave both BELOW and ALIGN_BOTTOM set.
            lp.removeRule(RelativeLayout.BELOW);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vp_book_set_big_banner);
        } else {
            lp.removeRule(RelativeLayout.ALIGN_BOTTOM);
            lp.addRule(RelativeLayout.BELOW, R.id.vp_book_set_big_banner);
        }
        if (showBottomBar) bottomBar.setVisibility(View.VISIBLE);
        else bottomBar.setVisibility(View.GONE);
        if (showTitleBar) titleBar.setVisibility(View.VISIBLE);
        else titleBar.setVisibility(View.GONE);
    }

    private void bindViews(View itemView) {
        pager = itemView.findViewById(R.id.vp_book_set_big_banner);
        indicator = itemView.findViewById(R.id.indicator_big_banner);
        bottomBar = itemView.findViewById(R.id.channel_bot_big_banner);
        titleBar = itemView.findViewById(R.id.ctb_big_banner);
    }

    /**
     * The adapter is built once and reused across binds. It is handed to the pager both as its
     * standard adapter and through setMyViewPagerAdapter, and the indicator reads its page count
     * from the same adapter.
     */
    private void setupPager() {
        BannerTransformer transformer = new BannerTransformer();
        ViewUtils.setPageTransformer(transformer, pager, 600);
        adapter = new BigBannerAdapter(context, bookListener, hasTitle, itemLimit, useCoverImage);
        pager.setAdapter(adapter);
        pager.setMyViewPagerAdapter(adapter);
        pager.addOnPageChangeListener(new BannerPageSelectListener(pager));
        indicator.setViewPagerAdapter(adapter);
        indicator.rebuildIndicators();
    }

    /**
     * Stops and restarts the pager's auto-scroll, e.g. when the row leaves or returns to the
     * screen.
     */
    public void pauseAutoPlay() {
        pager.pauseAutoScroll();
    }

    public void resumeAutoPlay() {
        pager.startAutoScroll();
    }

    public void pauseAdapter() {
        adapter.pause();
    }

    /**
     * An inner class, so it reads sourceType at event time rather than when it is created. It
     * forwards each selected banner position to actionListener and moves the indicator to match.
     */
    class BannerPageSelectListener extends BigBannerPageChangeListener {

        public BannerPageSelectListener(BigBannerViewPager viewPager) {
            super(viewPager);
        }

        @Override
        public void onBannerSelected(int position) {
            actionListener.onPageChanged(position, sourceType);
            indicator.setSelectedPosition(position);
        }
    }
}
