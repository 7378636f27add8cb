/*
 * Shows one channel in a RecyclerView row as a ViewPager with a page indicator and title bar. The
 * constructor finds the views and builds one BannerPagerAdapter, which every later bind reuses.
 * bind reads altItems or items according to useAltList and hides the row when that list is empty.
 * Otherwise it gives the adapter a per-page item count and a margin taken from ViewConfig, then
 * restores the saved page. Page selections go back through the BookDataListener together with the
 * row's group position.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.ui.pager.BannerPagerAdapter;

public class BannerHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {

    //data
    private int currentPosition;
    private final View rootView;
    private final Context context;
    private final BookDataListener clickListener;
    private final BookActionListener2 itemListener;
    private int spacing;
    private final boolean useAltList;
    private ViewConfig listener;

    //view
    private ViewPager viewPager;
    private ChannelTitleBar channelTitleBar;
    private PageIndicatorView indicator;

    private BannerPagerAdapter pagerAdapter;

    /**
     * Maps the channel type to items per row: type 2 gives 4 and every other type gives 5,
     * including type 3, which bind still treats apart when it picks the margin.
     */
    private int getItemSpan(Channel channel) {
        int itemSpan;
        switch (channel.channelType) {
            case 2:
                itemSpan = 4;
                break;
            default:
                itemSpan = 5;
                break;
        }
        return itemSpan;
    }

    public BannerHolder(View itemView, Context context,
                        ViewConfig listener,
                        BookDataListener clickListener,
                        BookActionListener2 itemListener,
                        int spacing,
                        boolean useAltList) {
        super(itemView);
        this.useAltList = useAltList;
        this.spacing = spacing;
        this.listener = listener;
        this.rootView = itemView;
        this.context = context;
        this.clickListener = clickListener;
        this.itemListener = itemListener;
        bindViews(itemView);
        initViews();
    }

    private void bindViews(View itemView) {
        channelTitleBar = itemView.findViewById(R.id.ctb_banner_micro);
        indicator = itemView.findViewById(R.id.indicator_banner_micro);
        viewPager = itemView.findViewById(R.id.vp_banner_micro);
    }

    /**
     * Runs once per holder, so bind only swaps data and never attaches a second page-change
     * listener.
     */
    private void initViews() {
        pagerAdapter = new BannerPagerAdapter(context, listener, itemListener, spacing, useAltList);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    public void bind(int groupPosition, Channel channel, int currentPage) {
        currentPosition = groupPosition;

        int itemSpan = getItemSpan(channel);
        // Product of row count and items per row: 2 rows of channel type 2 give 2 × 4 = 8, and 2
        // rows of any other type give 10. The same value goes to both the adapter and the
        // indicator.
        int totalPages = channel.rowCount * itemSpan;
        if (useAltList) {
            // An empty source list hides the holder so content from an earlier bind is not shown
            // after recycling.
            if (channel.altItems.isEmpty()) {
                rootView.setVisibility(View.GONE);
                return;
            }
        } else {
            if (channel.items.isEmpty()) {
                rootView.setVisibility(View.GONE);
                return;
            }
        }
        rootView.setVisibility(View.VISIBLE);
        int pager_margin;
        switch (channel.channelType) {
            case 2:
                pager_margin = listener.pagerMarginType2;
                break;
            case 3:
                pager_margin = listener.pagerMarginType3;
                break;
            default:
                pager_margin = listener.pagerMargin;
                break;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // A negative right margin lets the pager reach past the row's right edge by the per-type
        // margin, and that margin is also passed to the adapter.
        layoutParams.setMargins(0, 0, -pager_margin, 0);

        pagerAdapter.setData(totalPages, channel, itemSpan, pager_margin);
        pagerAdapter.refresh();
        // Set after refresh so the saved page is applied to the adapter's new data; ViewPager
        // clamps an index beyond its last page.
        viewPager.setCurrentItem(currentPage);

        ViewHelper.setChannelTitle(channel.titleFlag, channel.titleText, channel.titleStyle, channelTitleBar);
        ViewHelper.setIndicator(useAltList ? channel.altItems : channel.items, indicator, totalPages, true);
        ViewHelper.setBackground(rootView, channel);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        clickListener.onPageChanged(position, currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
