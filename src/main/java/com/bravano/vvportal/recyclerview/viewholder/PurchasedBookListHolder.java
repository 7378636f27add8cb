/*
 * Builds a BannerViewHolder with its two boolean constructor arguments fixed to true and false,
 * and forwards the view, activity, view config and both listeners unchanged.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;

public class PurchasedBookListHolder extends BannerViewHolder {
    public PurchasedBookListHolder(
            View itemView,
            Activity context,
            ViewConfig listener,
            BookDataListener onPageDataChanged,
            BookActionListener2 bookActionListener) {
        super(itemView, context, true, false, listener, onPageDataChanged, bookActionListener);
    }
}
