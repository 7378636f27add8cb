/*
 * Shows a channel as a title bar above a horizontal list of book cards, and opens the channel's
 * "more" page from the title bar. The constructor finds the views and builds the list once: a
 * horizontal LinearLayoutManager, a BannerSliderAdapter that receives the book click listener, a
 * custom item animator and a spacing decoration. bindData takes the channel's first goods entry as
 * the source of both the slider's books and the "more" target, and stores the channel and title
 * for onMoreClick. Rebinding only swaps the adapter's books and restyles the views.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.list.BannerItemDecoration;
import com.bravano.vvportal.list.adapter.BannerSliderAdapter;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookClickListener;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.util.ClickGuard;

public class BannerSliderViewHolder extends RecyclerView.ViewHolder implements ChannelTitleBar.OnChannelTitleMoreClickListener {
    private Channel channel;
    /**
     * Its books fill the slider and its target fields drive onMoreClick.
     */
    private ChapterInfo firstGoods;
    /**
     * Updated only when the goods list is non-empty, so after an empty bind it still holds the
     * earlier title. It is read only when firstGoods is non-null.
     */
    private String channelTitle;
    private BookCategoryNavigator navigator;
    private ViewConfig viewConfig;
    private final View rootView;

    //---------------组件---------------

    private RecyclerView bannerList;
    private ChannelTitleBar titleBar;
    private BannerSliderAdapter sliderAdapter;

    //-----------------------------------------------------UI---------------------------------------------------------------------------------------

    private void bindViews(View itemView) {
        bannerList = itemView.findViewById(R.id.rv_banner_slider);
        titleBar = itemView.findViewById(R.id.ctb_banner_slider);
    }

    private void setupSlider(BookClickListener listener) {
        // The holder itself handles the title bar's "more" clicks through onMoreClick.
        titleBar.setChannelTitleMoreClickListener(this);
        // Tells RecyclerView that adapter changes do not change the list's own size, so it need
        // not re-measure the list on item updates.
        bannerList.setHasFixedSize(true);
        LinearLayoutManager sliderLayoutManager = new LinearLayoutManager(BaseApplication.instance);
        sliderLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bannerList.setLayoutManager(sliderLayoutManager);
        // viewConfig must already be assigned when this runs, because the adapter takes it here.
        sliderAdapter = new BannerSliderAdapter(BaseApplication.instance, viewConfig);
        sliderAdapter.setBookClickListener(listener);
        bannerList.setItemAnimator(new BannerItemAnimator());
        bannerList.setAdapter(sliderAdapter);

        // The decoration is added once per holder. Adding it again on each bind would stack the
        // spacing.
        bannerList.addItemDecoration(new BannerItemDecoration(BaseApplication.instance,
                0,
                R.dimen.banner_slider_item_divider,
                0));
    }

    //-----------------------------------------------------LOGIC---------------------------------------------------------------------------------------

    public BannerSliderViewHolder(View itemView, ViewConfig viewConfig, BookClickListener listener, BookCategoryNavigator navigator) {
        super(itemView);
        rootView = itemView;
        this.navigator = navigator;
        // Assigned before setupSlider runs, because the adapter is built from it.
        this.viewConfig = viewConfig;

        // bindViews must run before setupSlider, which uses bannerList and titleBar.
        bindViews(itemView);

        setupSlider(listener);

    }

    public void bindData(Channel channel) {
        this.channel = channel;
        int size = channel.goodsList.size();
        // With an empty goods list, firstGoods is cleared and the slider is emptied, so
        // "more" does nothing for this channel.
        if (size != 0) {
            ChapterInfo goods = channel.goodsList.get(0);
            firstGoods = goods;
            channelTitle = channel.title;

            // A blank-typed first entry leaves the slider empty even when the channel has goods,
            // and onMoreClick ignores that entry as well.
            if (BookTypes.isBlankType(goods.type))
                sliderAdapter.clearBooks();
            else
                sliderAdapter.setBooks(firstGoods.books);
        } else {
            firstGoods = null;
            sliderAdapter.clearBooks();
        }

        // The title bar and channel style are rebound on every call, the empty case included.
        ViewUtils.bindSliderTitleBar(channel.titleType, channel.title, channel.moreType, titleBar, true);

        ViewUtils.applyChannelStyle(rootView, channel);
    }

    //-----------------------------------------------------OVERRIDE---------------------------------------------------------------------------------------

    @Override
    public void onMoreClick() {
        // firstGoods is assigned only in bindData when the list is non-empty. If "more" is clicked
        // before that happens, firstGoods is still null and the click is ignored.
        if (ClickGuard.isFastClick()) return;
        // Besides the null case, a blank first entry blocks navigation. The target fields come
        // from the first goods entry, and the stored title and channel are passed along with them.
        if (firstGoods != null && !BookTypes.isBlankType(firstGoods.type))
            navigator.openChannelMore(firstGoods.targetId, firstGoods.targetOwnerId, firstGoods.targetIdentifier, firstGoods.targetType, 0, channelTitle, channel);
    }
}
