/*
 * Connects SpecialFilterMonthHolder to its layout. The constructor fills tv and routes clicks on
 * the chip's root to onFilterClick, and unbind clears tv and detaches that listener, throwing if
 * called twice.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class SpecialFilterMonthHolder_ViewBinding implements Unbinder {

    private SpecialFilterMonthHolder target;

    /**
     * The root has no holder field and is kept only so unbind can remove its listener.
     */
    private View rootView;

    public SpecialFilterMonthHolder_ViewBinding(final SpecialFilterMonthHolder target, View source) {
        this.target = target;

        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_special_filter_month, "field 'tv'", TextView.class);
        View rootView = Utils.findRequiredView(source, R.id.root_special_filter_month, "method 'onFilterClick'");
        this.rootView = rootView;
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFilterClick();
            }
        });
    }

    @Override
    public void unbind() {
        SpecialFilterMonthHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv = null;
        rootView.setOnClickListener(null);
        rootView = null;
    }
}
