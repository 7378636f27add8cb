/*
 * Binds the fragment's RecyclerView field by id when created and clears it again on unbind.
 */
package com.bravano.vvportal.goods;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class GoodsPayInfoFragment_ViewBinding implements Unbinder {
    private GoodsPayInfoFragment target;

    public GoodsPayInfoFragment_ViewBinding(GoodsPayInfoFragment target, View source) {
        this.target = target;

        // Throws IllegalStateException when the source view has no view with this id.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_goods_pay_info, "field 'rvList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GoodsPayInfoFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of clearing the field twice.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.rvList = null;
    }
}
