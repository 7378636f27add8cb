/*
 * Connects SpecialFilterYearHolder to its layout by assigning tv from its id; unbind clears it
 * once and throws if called again.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class SpecialFilterYearHolder_ViewBinding implements Unbinder {

    private SpecialFilterYearHolder target;

    /**
     * No click listener is set, so clearing tv is all unbind has to undo.
     */
    public SpecialFilterYearHolder_ViewBinding(SpecialFilterYearHolder target, View source) {
        this.target = target;

        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_special_filter_year, "field 'tv'", TextView.class);
    }

    @Override
    public void unbind() {
        SpecialFilterYearHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv = null;
    }
}
