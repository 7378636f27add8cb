/*
 * A SmallBannerViewHolder whose parent constructor always gets false, true and false for its fixed
 * flags, with the given paddingLeft and every other argument passed on unchanged.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookDataListener;

public class BookListViewHolder2 extends SmallBannerViewHolder {

    public BookListViewHolder2(View rootView, Activity activity, ViewConfig layoutConfig, BookDataListener pageListener, BookActionListener2 listener2, BookActionListener listener, BookCategoryNavigator categoryListener, int paddingLeft) {
        super(rootView, activity, layoutConfig, pageListener, listener2, listener, categoryListener, false, true, paddingLeft,false);
    }

}
