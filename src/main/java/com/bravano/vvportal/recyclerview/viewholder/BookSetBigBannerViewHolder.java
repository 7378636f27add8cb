/*
 * A BigBannerViewHolder whose constructor always passes true for hasTitle, so the pager takes the
 * titled heights from ViewConfig and the adapter receives true; everything else is inherited.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;

import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.config.ViewConfig;

public class BookSetBigBannerViewHolder extends BigBannerViewHolder {

    public BookSetBigBannerViewHolder(View itemView, Context context, ViewConfig viewConfig, BookDataListener actionListener, BookActionListener2 bookListener, int itemLimit, boolean useCoverImage) {
        super(itemView, context, viewConfig, actionListener, bookListener, true, itemLimit, useCoverImage);
    }
}
