/*
 * A grid cell for a book. It is a SmallBannerViewHolder built with two boolean flags fixed to
 * false. All other arguments pass through unchanged, so its look and behaviour come from the
 * parent class.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.listener.BookActionListener2;

public class BookGridViewHolder extends SmallBannerViewHolder {

    public BookGridViewHolder(View itemView, Activity activity,
                              ViewConfig sizeConfig,
                              BookDataListener bookDataListener,
                              BookActionListener2 goodsActionListener,
                              BookActionListener listener,
                              BookCategoryNavigator navigator, int position, boolean matchParent) {

        // The two false values are all this subclass fixes. position and matchParent still come
        // from the caller.
        super(itemView, activity, sizeConfig, bookDataListener, goodsActionListener, listener, navigator, false, false, position, matchParent);
    }
}
