/*
 * A list row for a book. It is a BigBannerViewHolder whose one boolean constructor flag is fixed
 * to false.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.listener.BookActionListener2;

public class BookListViewHolder extends BigBannerViewHolder {
    public BookListViewHolder(View itemView,
                       Context context,
                       ViewConfig sizeConfig,
                       BookDataListener bookDataListener,
                       BookActionListener2 goodsActionListener,
                       int position,
                       boolean imageCover) {
        // context, sizes, listeners, position and imageCover pass through unchanged.
        super(itemView, context, sizeConfig, bookDataListener, goodsActionListener, false, position, imageCover);
    }
}
