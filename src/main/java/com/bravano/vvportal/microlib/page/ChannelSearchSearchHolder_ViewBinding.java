/*
 * Wires the search row's button to onSearchClick through a debouncing listener and keeps that
 * button so unbind can detach it. No holder fields are assigned, because the holder has no bound
 * views.
 */
package com.bravano.vvportal.microlib.page;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class ChannelSearchSearchHolder_ViewBinding implements Unbinder {
    private ChannelSearchSearchHolder target;

    private View searchButton;

    public ChannelSearchSearchHolder_ViewBinding(final ChannelSearchSearchHolder target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_micro_lib_search_search, "method 'onSearchClick'");
        searchButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClick();
            }
        });
    }

    @Override
    public void unbind() {
        // target is nulled here, so unbinding twice throws IllegalStateException before the
        // listener is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        searchButton.setOnClickListener(null);
        searchButton = null;
    }
}
