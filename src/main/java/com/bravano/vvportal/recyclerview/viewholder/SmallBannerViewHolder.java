/*
 * Shows a channel as a titled horizontal banner pager with a page indicator, sized and padded from
 * ViewConfig according to isLarge, isFirstOnly and the screen size. The constructor works out the
 * sizes and wires up a BannerPagerAdapter, the indicator and a page listener once. bind picks one
 * chapter list (first-only, special or regular) and hides the row if that list is empty; otherwise
 * it feeds the adapter and moves to the given page. Page changes go to the BookDataListener along
 * with the row position from the latest bind.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.banner.pager.BannerPagerAdapter;
import com.bravano.vvportal.common.ChannelViewHelper;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.model.Channel;

import java.util.List;

public class SmallBannerViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
    //小Banner 尺寸
    private int imageHeight;
    //小Banner  指示器位置
    private int indicatorMargin;
    //小Banner Padding大小
    private int padding;
    //小Banner Margin大小
    private int rightMargin;

    private final View rootView;

    private final Context context;
    private final ViewConfig listener;
    private final BookDataListener pageListener;
    private final BookCategoryNavigator dataCallback;
    private final BookActionListener callback;
    private final BookActionListener2 dataSource;
    private final boolean isLarge;
    private final boolean isFirstOnly;
    /**
     * Per-page width unit: defaultScale for first-only or non-large rows, and fullScale only for
     * large rows that are not first-only.
     */
    private final int scale;

    private ChannelTitleBar titleBar;
    private ViewPager viewPager;
    private PageIndicatorView indicator;
    private BannerPagerAdapter pagerAdapter;
    private View bottomView;

    /**
     * Row position from the most recent bind, reported with each page change.
     */
    private int position;
    /**
     * Set in the constructor and used only when creating the BannerPagerAdapter.
     */
    private int type;
    private final boolean isSpecial;

    public SmallBannerViewHolder(View itemView, Context context, ViewConfig listener, BookDataListener pageListener, BookActionListener2 dataSource, BookActionListener callback, BookCategoryNavigator dataCallback, boolean isLarge, boolean isFirstOnly, int type, boolean isSpecial) {
        super(itemView);
        this.isSpecial = isSpecial;
        this.type = type;
        this.context = context;
        this.pageListener = pageListener;
        this.dataSource = dataSource;
        this.callback = callback;
        this.dataCallback = dataCallback;

        this.rootView = itemView;

        this.isLarge = isLarge;
        this.isFirstOnly = isFirstOnly;
        this.listener = listener;

        this.scale = (isFirstOnly || !isLarge) ? listener.defaultScale : listener.fullScale;

        loadSizes(listener);

        bindViews(itemView);
        setupPager();
    }

    private void bindViews(View itemView) {
        titleBar = (ChannelTitleBar) itemView.findViewById(R.id.ctb_banner_normal_small);
        indicator = (PageIndicatorView) itemView.findViewById(R.id.indicator_banner_normal_small);
        viewPager = (ViewPager) itemView.findViewById(R.id.vp_banner_normal_small);
        bottomView = itemView.findViewById(R.id.channel_bot_normal_small);
    }

    private void loadSizes(ViewConfig listener) {
        // The small height, indicator margin and padding apply only when the row is first-only or
        // not large and the screen is not large; on a large screen every row uses the large set.
        if ((isFirstOnly || !isLarge) && !DeviceUtil.isLargeScreen()) {
            imageHeight = listener.smallImageHeight;
            indicatorMargin = listener.smallIndicatorMargin;
            padding = listener.smallPadding;
        } else {
            imageHeight = listener.largeImageHeight;
            indicatorMargin = listener.largeIndicatorMargin;
            padding = listener.largePadding;
        }
        // The right margin ignores screen size: a non-large row on a large screen gets the large
        // height but the small right margin.
        rightMargin = (isFirstOnly || !isLarge) ? listener.smallRightMargin : listener.largeRightMargin;
    }

    private void setupPager() {
        pagerAdapter = new BannerPagerAdapter(context, scale, dataSource, callback, dataCallback, isLarge, isFirstOnly, imageHeight, listener, type, isSpecial);
        this.viewPager.setAdapter(pagerAdapter);
        // setAdapter runs before indicator.setViewPager, so the pager already has its adapter when
        // the indicator is linked to it.
        this.indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        bottomView.getLayoutParams().height = imageHeight;
        // These casts assume the indicator and pager sit directly in a RelativeLayout; any other
        // parent would throw ClassCastException.
        RelativeLayout.LayoutParams lIndicator = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
        lIndicator.setMargins(0, indicatorMargin, 0, 0);
        RelativeLayout.LayoutParams lViewPager = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        lViewPager.setMargins(lViewPager.leftMargin, lViewPager.topMargin, rightMargin, lViewPager.bottomMargin);
        viewPager.setPadding(padding, 0, padding, 0);
    }

    public void bind(int position, Channel data, int realIndex) {
        this.position = position;

        // For example, displayCount 3 with scale 100 gives 300, which goes to both the adapter and
        // the indicator.
        int pageWidth = data.displayCount * scale;

        // Hides the row and returns before touching the adapter when the relevant chapter list
        // is empty, so the previous contents are not shown.
        if (isFirstOnly) {
            if (data.firstOnlyChapters.isEmpty()) { rootView.setVisibility(View.GONE); return; }
        } else if (isSpecial) {
            if (data.specialChapters.isEmpty()) { rootView.setVisibility(View.GONE); return; }
        } else {
            if (data.chapters.isEmpty()) { rootView.setVisibility(View.GONE); return; }
        }
        rootView.setVisibility(View.VISIBLE);

        pagerAdapter.setData(data, pageWidth);
        // Runs after setData so the pager already has the new pages when it moves to realIndex.
        viewPager.setCurrentItem(realIndex);
        List chapters;

        // Uses the same priority as the emptiness check above, so the indicator is built from the
        // list that was checked.
        if (isFirstOnly) {
            chapters = data.firstOnlyChapters;
        } else if (isSpecial) {
            chapters = data.specialChapters;
        } else {
            chapters = data.chapters;
        }

        ChannelViewHelper.bindChannelTitle(data.title, data.subtitle, data.titleVisible, titleBar);
        ChannelViewHelper.bindIndicator(chapters, indicator, pageWidth, true);
        // Runs last, so its visibility decision can override the VISIBLE set above.
        ChannelViewHelper.setChannelVisibility(rootView, data);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // Reports the newly selected page index together with this row's bound position.
        pageListener.onPageChanged(i, this.position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
