/*
 * Looks up five views of BookStoreActivity by id in the given source view and assigns them to the
 * activity's fields. ButterKnife's findRequiredView calls throw if a view is missing, and the
 * AsType forms also check the view's class. unbind clears those fields and the stored target once;
 * calling it a second time throws IllegalStateException.
 */
package com.bravano.vvportal.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.BookStoreBottomBar;
import com.bravano.vvportal.customview.ScrollableViewPager;
import com.bravano.vvportal.multimedia.video.ContainerMediaCTL;
import com.bravano.vvportal.multimedia.video.TouchHelperView;

public class BookStoreActivity_ViewBinding implements Unbinder {
    private BookStoreActivity target;

    public BookStoreActivity_ViewBinding(BookStoreActivity target, View source) {
        this.target = target;

        target.mTouchLayer = Utils.findRequiredViewAsType(source, R.id.book_store_touch_layer, "field 'mTouchLayer'", TouchHelperView.class);
        target.backgroundView = Utils.findRequiredView(source, R.id.background_book_store, "field 'backgroundView'");
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_book_store, "field 'mViewPager'", ScrollableViewPager.class);
        target.mBookStoreBottomBar = Utils.findRequiredViewAsType(source, R.id.book_store_bottom_bar, "field 'mBookStoreBottomBar'", BookStoreBottomBar.class);
        target.mContainerCtl = Utils.findRequiredViewAsType(source, R.id.frag_container_media_ctl_book_store, "field 'mContainerCtl'", ContainerMediaCTL.class);
    }

    /**
     * The target is nulled before the fields are cleared, so a second unbind fails at the null
     * check instead of clearing the fields twice.
     */
    @Override
    public void unbind() {
        BookStoreActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTouchLayer = null;
        target.backgroundView = null;
        target.mViewPager = null;
        target.mBookStoreBottomBar = null;
        target.mContainerCtl = null;
    }
}
