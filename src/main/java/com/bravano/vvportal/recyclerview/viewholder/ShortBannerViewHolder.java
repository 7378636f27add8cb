/*
 * A SmallBannerViewHolder fixed to the large, non-first-only layout, so it gets fullScale, the
 * large sizes and the large right margin.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookDataListener;

public class ShortBannerViewHolder extends SmallBannerViewHolder {
    public ShortBannerViewHolder(View itemView, Activity context, ViewConfig listener, BookDataListener pageListener, BookActionListener2 dataSource, BookActionListener callback, BookCategoryNavigator dataCallback, int position, boolean isSpecial) {
        // The position argument goes into the parent's type parameter, which the parent passes on
        // to BannerPagerAdapter.
        super(itemView, context, listener, pageListener, dataSource, callback, dataCallback, true, false, position, isSpecial);
    }
}
