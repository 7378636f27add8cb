/*
 * Connects the fragment's tvHint and rv fields to views in its inflated layout, and unbind sets
 * them back to null.
 */
package com.bravano.vvportal.microlib.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class MicroLibAdvResultFragment_ViewBinding implements Unbinder {
    private MicroLibAdvResultFragment target;

    public MicroLibAdvResultFragment_ViewBinding(MicroLibAdvResultFragment target, View source) {
        this.target = target;

        // Fails when the layout has no view with this id or the view has another type; the quoted
        // text names the field in that error.
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_micro_lib_search_result, "field 'tvHint'", TextView.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_micro_lib_search_result, "field 'rv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MicroLibAdvResultFragment target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvHint = null;
        target.rv = null;
    }
}
