/*
 * Builds a BannerViewHolder with both of its boolean constructor arguments fixed to true, and
 * forwards the view, activity, view config and both listeners unchanged.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;

public class PurchasedBookHolder extends BannerViewHolder {
    public PurchasedBookHolder(View itemView, Activity context,
                               ViewConfig listener,
                               BookDataListener onPageDataChanged,
                               BookActionListener2 bookActionListener) {
        super(itemView, context, true, true, listener, onPageDataChanged, bookActionListener);
    }
}
