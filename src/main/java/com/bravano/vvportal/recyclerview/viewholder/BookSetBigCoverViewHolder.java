/*
 * Shows the first book set of a channel inside a RecyclerView item, as a swipeable row of big
 * covers with a page indicator below it. The constructor finds the views and attaches one pager
 * adapter that the holder keeps for its whole life. bindBookSet then fills or hides the title bar,
 * hands the set's books to the adapter, moves to the requested page and refreshes the indicator.
 * Each page selection is reported to the page listener together with the list position of the last
 * bound item.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.pager.BookSetPagerAdapter;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.helper.ViewHelper;

import java.util.ArrayList;

public class BookSetBigCoverViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
//    书籍大封面
    private ViewPager bigCoverPager;
//    pager的下方的指示器
    private PageIndicatorView pageIndicator;
    private Activity activity;
    private ChannelTitleBar titleBar;
//    pager adapter
    private BookSetPagerAdapter pagerAdapter;
//    disable ChannelBar
    private final boolean hideChannelBar = CommonUtils.isChannelTitleHidden();
//    为true时不设置底部间距
    private final boolean needsBottomMargin = CommonUtils.isChannelSpacingDisabled();
    private final ViewConfig spacingConfig;
    private final BookDataListener pageListener;
    private final BookActionListener2 bookSetCallback;

    private int currentSetPosition;
    private final View rootView;
    public BookSetBigCoverViewHolder(View itemView, final Activity activity, BookDataListener pageListener, BookActionListener2 bookSetCallback,
                                     ViewConfig spacingConfig) {
        super(itemView);
        rootView = itemView;
        this.activity = activity;
        this.spacingConfig = spacingConfig;
        this.pageListener = pageListener;
        this.bookSetCallback = bookSetCallback;
        // activity must be assigned before this call because bindViews reads its resources, and
        // setupPager must run after it because it needs the pager and indicator views.
        bindViews(itemView);
        setupPager();
    }

    private void bindViews(View rootView) {
        bigCoverPager = rootView.findViewById(R.id.vp_book_set_big_cover);
        pageIndicator = rootView.findViewById(R.id.indicator_book_set_big_cover);
        titleBar = rootView.findViewById(R.id.ctb_big_cover);
        // The channel background is applied only when channel titles are shown; this check asks
        // CommonUtils again instead of reading hideChannelBar.
        if (!CommonUtils.isChannelTitleHidden()) {
            rootView.setBackground(activity.getResources().getDrawable(R.drawable.bg_channel));
        }
    }

    private void applyBottomMargin(View rootView) {
        if (!needsBottomMargin) {
            // Assumes the item view already carries RecyclerView layout params, and changes the
            // bottom margin on them in place to spacingConfig.channelSpacing.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            lp.bottomMargin = spacingConfig.channelSpacing;
        }
    }

    private void setupPager() {
//        书籍图片
        pagerAdapter = new BookSetPagerAdapter(activity, spacingConfig, null, bookSetCallback);
        bigCoverPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(bigCoverPager);
        bigCoverPager.addOnPageChangeListener(this);
    }

//    向以channel为单位的view 依次绑定各个控件的数据
    public void bindBookSet(int position, Channel channel, int bigCoverPos) {
        // Kept so onPageSelected can tell the listener which list item the page change belongs to.
        currentSetPosition = position;
        if (hideChannelBar) {
            titleBar.setVisibility(View.GONE);
        } else {
            ViewHelper.setupTitleBar(channel.title, channel.titleStyle, channel.titleAction, titleBar);
        }

//        没有书籍集合或集合为空时不绑定
        if (channel.bookSets.isEmpty()) {
            rootView.setVisibility(View.GONE);
            return;
        }
        // Only the first book set of the channel is shown; any further sets are ignored.
        ChapterInfo set = channel.bookSets.get(0);
        if (set.books.isEmpty()) {
            rootView.setVisibility(View.GONE);
            return;
        }
        // Needed because a recycled holder may still be GONE from an earlier channel whose set
        // list or books were empty.
        rootView.setVisibility(View.VISIBLE);
//        for pager
        applyBottomMargin(rootView);
        ArrayList<Book> books = set.books;
//        re-assign
        pagerAdapter.setBooks(books);

//        re set current item
        bigCoverPager.setCurrentItem(bigCoverPos);

//        update indicator
        ViewHelper.setupIndicator(books, pageIndicator, 1, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

//    通知页面切换
    @Override
    public void onPageSelected(int position) {
        // Reports the new page index with currentSetPosition; if the holder was never bound, the
        // position reported is 0.
        pageListener.onPageChanged(position, currentSetPosition);
    }
}
