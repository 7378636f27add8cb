/*
 * A BannerViewHolder that always uses showPadding false and fullWidth true, so its item size is
 * bannerFullSize and no pager padding or right margin is applied.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;

/**
 * 全宽、无内边距的banner
 */
public class SimpleBannerViewHolder extends BannerViewHolder {
    public SimpleBannerViewHolder(View rootView, Activity activity, ViewConfig layoutConfig, BookDataListener pageListener, BookActionListener2 bookListener) {
        super(rootView, activity, false, true, layoutConfig, pageListener, bookListener);
    }
}
