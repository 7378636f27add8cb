/*
 * Connects ChannelSeriesMoreButtonHolder to its layout by finding the title bar and the nested
 * RecyclerView by id, each of them required with the given type. unbind sets both fields to null
 * and throws if it is called a second time.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.ChannelTitleBar;

public class ChannelSeriesMoreButtonHolder_ViewBinding implements Unbinder {
    private ChannelSeriesMoreButtonHolder target;

    public ChannelSeriesMoreButtonHolder_ViewBinding(ChannelSeriesMoreButtonHolder target, View source) {
        this.target = target;

        target.ctb = Utils.findRequiredViewAsType(source, R.id.ctb_special_column, "field 'ctb'", ChannelTitleBar.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_special_column, "field 'rv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ChannelSeriesMoreButtonHolder target = this.target;
        // A null target means unbind has already run once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ctb = null;
        target.rv = null;
    }
}
