/*
 * Looks up the fragment's list, title bar and touch layer in the inflated view and nulls them on
 * unbind. Each lookup throws if its view is missing or of another type. A second unbind throws,
 * because the target was already cleared by the first.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.multimedia.video.TouchHelperView;

public class SeriesMoreBtnFragment_ViewBinding implements Unbinder {
    private SeriesMoreBtnFragment target;

    public SeriesMoreBtnFragment_ViewBinding(SeriesMoreBtnFragment target, View source) {
        this.target = target;

        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_special_more, "field 'rv'", RecyclerView.class);
        target.stb = Utils.findRequiredViewAsType(source, R.id.stb_special_more, "field 'stb'", SuperTitleBar.class);
        target.mTouchLayer = Utils.findRequiredViewAsType(source, R.id.touch_layer_special_more, "field 'mTouchLayer'", TouchHelperView.class);
    }

    @Override
    public void unbind() {
        SeriesMoreBtnFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv = null;
        target.stb = null;
        target.mTouchLayer = null;
    }
}
