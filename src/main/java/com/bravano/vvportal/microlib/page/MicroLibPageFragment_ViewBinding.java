/*
 * Binds the fragment's RecyclerView and SmartRefreshLayout fields from the inflated view, failing
 * if either id is missing, and nulls them again on unbind.
 */
package com.bravano.vvportal.microlib.page;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;

public class MicroLibPageFragment_ViewBinding implements Unbinder {
    private MicroLibPageFragment target;

    public MicroLibPageFragment_ViewBinding(MicroLibPageFragment target, View source) {
        this.target = target;

        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_micro_lib_page, "field 'rv'", RecyclerView.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl_view_micro_lib_page, "field 'srl'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        MicroLibPageFragment target = this.target;
        // The target is cleared first, so a second unbind throws instead of running silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv = null;
        target.srl = null;
    }
}
