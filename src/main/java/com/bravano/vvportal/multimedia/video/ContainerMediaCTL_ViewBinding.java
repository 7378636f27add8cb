/*
 * Reads three dimension resources as pixel sizes into the bound fields of ContainerMediaCTL;
 * unbind has nothing to undo because no views are held.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.bravano.aFUEa02.R;

public class ContainerMediaCTL_ViewBinding implements Unbinder {

    @Deprecated
    public ContainerMediaCTL_ViewBinding(ContainerMediaCTL target, View view) {
        // Takes the context from the given view.
        this(target, view.getContext());
    }

    public ContainerMediaCTL_ViewBinding(ContainerMediaCTL target, Context context) {
        Resources res = context.getResources();
        target.mBottomHeight = res.getDimensionPixelSize(R.dimen.bottom_bar_height);
        target.mBLHeight = res.getDimensionPixelSize(R.dimen.line_1px);
        target.mGroupHeight = res.getDimensionPixelSize(R.dimen.multimedia_ctl_height);
    }

    @Override
    public void unbind() {

    }
}
