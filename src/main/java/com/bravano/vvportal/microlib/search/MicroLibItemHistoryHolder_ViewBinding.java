/*
 * Connects MicroLibItemHistoryHolder's title, description and group fields to the views of an
 * inflated row, and unbind sets them back to null.
 */
package com.bravano.vvportal.microlib.search;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class MicroLibItemHistoryHolder_ViewBinding implements Unbinder {
    private MicroLibItemHistoryHolder target;

    public MicroLibItemHistoryHolder_ViewBinding(MicroLibItemHistoryHolder target, View source) {
        this.target = target;

        // Each lookup fails when the row has no view with that id or the view has another type;
        // the quoted text names the field in that error.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_micro_lib_item_his_title, "field 'tvTitle'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_micro_lib_item_his_desc, "field 'tvDesc'", TextView.class);
        target.group = Utils.findRequiredViewAsType(source, R.id.group_micro_lib_his_content, "field 'group'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        MicroLibItemHistoryHolder target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvDesc = null;
        target.group = null;
    }
}
