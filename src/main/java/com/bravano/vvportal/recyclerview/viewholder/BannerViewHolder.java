/*
 * Shows one channel as a horizontal banner ViewPager with a page indicator and a title bar, for
 * use as a RecyclerView row. The constructor works out one item size from the padding and width
 * flags and creates the pager adapter once. Each bind call then gives that adapter the channel's
 * first book, or clears it when there is nothing to show. Page selections are sent to the page
 * listener together with the cell position from the last bind.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.pager.BannerPagerAdapter;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.helper.BookViewHelper;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;

/**
 * Banner
 */
public class BannerViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
    /**
     * Kept so that bind can apply the channel background to the whole row.
     */
    private final View rootView;
    private final Activity activity;
    private final boolean fullWidth;
    private final boolean showPadding;
    private final BookDataListener pageListener;

    private final ViewConfig layoutConfig;

    private ChannelTitleBar titleBar;
    private ViewPager bannerPager;
    private PageIndicatorView indicatorBanner;

    private BannerPagerAdapter bannerAdapter;

    /**
     * Holds the cellPosition from the last bind, so onPageSelected can report which row's pager
     * changed page.
     */
    private int currentPage;

    /**
     * Width of one banner item, chosen once in the constructor from four ViewConfig values; bind
     * multiplies it by the channel's rowCount.
     */
    private final int itemSize;

    private final BookActionListener2 bookListener;


    public BannerViewHolder(View rootView, Activity activity, boolean showPadding, boolean fullWidth, ViewConfig layoutConfig, BookDataListener pageListener, BookActionListener2 bookListener) {
        super(rootView);

        this.rootView = rootView;
        this.activity = activity;
        this.fullWidth = fullWidth;
        this.showPadding = showPadding;
        this.pageListener = pageListener;
        this.bookListener = bookListener;
        this.layoutConfig = layoutConfig;

        // Picks one of the four ViewConfig sizes: padded and full width gives
        // bannerPaddedFullSize, padded only gives bannerPaddedSize, full width only gives
        // bannerFullSize, and neither gives bannerSize. It must be set before setupBanner, which
        // passes it to the adapter.
        itemSize = showPadding ?
                (fullWidth ? this.layoutConfig.bannerPaddedFullSize : this.layoutConfig.bannerPaddedSize)
                : (fullWidth ? this.layoutConfig.bannerFullSize : this.layoutConfig.bannerSize);
        initViews(rootView);
        setupBanner();
    }

    private void initViews(View rootView) {
        bannerPager = rootView.findViewById(R.id.vp_banner_img_list);
        indicatorBanner = rootView.findViewById(R.id.indicator_banner_img_list);
        titleBar = rootView.findViewById(R.id.ctb_banner_img_list);
    }

    private void setupBanner() {
        bannerAdapter = new BannerPagerAdapter(activity, showPadding, fullWidth, itemSize, layoutConfig, bookListener);
        bannerPager.setAdapter(bannerAdapter);

        indicatorBanner.setViewPager(bannerPager);
        bannerPager.addOnPageChangeListener(this);

        // Padding is added only in padded mode. The cast needs the pager's layout params to be
        // RelativeLayout.LayoutParams, so its parent must be a RelativeLayout, or a
        // ClassCastException is thrown. Only the right margin is replaced; the other three are
        // kept.
        if (showPadding) {
            int margin = fullWidth ? layoutConfig.bannerFullPadding : layoutConfig.bannerPadding;
            bannerPager.setPadding(margin, 0, margin, 0);

            int marginRight = fullWidth ? layoutConfig.bannerFullMarginRight : layoutConfig.bannerMarginRight;
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
            l.setMargins(l.leftMargin, l.topMargin, marginRight, l.bottomMargin);
        }
    }

    public void bind(int cellPosition, Channel channelAndBook, int pageIndex) {
        currentPage = cellPosition;

        // Example: rowCount 2 with itemSize 300 gives a pageSize of 600, which is passed to both
        // the adapter and the indicator.
        int pageSize = channelAndBook.rowCount * itemSize;
        boolean visible = !channelAndBook.books.isEmpty();
        ChapterInfo book = visible ? channelAndBook.books.get(0) : null;
        // The banner is hidden when the channel has no books, or when its first book has no items.
        if (book == null || book.items.isEmpty()) visible = false;

        if (visible) {
            bannerAdapter.setPageSize(pageSize);
            bannerAdapter.setData(book, channelAndBook);
            bannerPager.setCurrentItem(pageIndex);

            BookViewHelper.bindTitleBar(channelAndBook.title, channelAndBook.subtitle, channelAndBook.moreVisible, titleBar);
            BookViewHelper.bindIndicator(book.items, indicatorBanner, pageSize, true);
        } else {
            // Clears the adapter and hides the title and indicator, so a recycled row does not
            // show the previous channel's pages.
            bannerAdapter.clear();

            titleBar.setTitleAndSubtitle(null, null, false);
            indicatorBanner.setVisibility(View.GONE);
        }

        // The background is applied on both branches, so it still shows when the banner is hidden.
        BookViewHelper.bindChannelBackground(rootView, channelAndBook);
    }

    /**
     * Left empty because only page selection is reported.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pageListener.onPageChanged(position, currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
