/*
 * Binds the error fragment's message view and its two click handlers, and unbind undoes all of it.
 */
package com.bravano.vvportal.baby;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

/**
 * BabyErrFragment 的视图绑定
 */
public class BabyErrFragment_ViewBinding implements Unbinder {
    private BabyErrFragment target;
    private View tvView;
    private View closeButton;

    public BabyErrFragment_ViewBinding(BabyErrFragment target, View source) {
        this.target = target;
        View view;
        // findRequiredView throws with this description if the layout lacks the id, so both ids
        // must exist in the inflated view.
        view = Utils.findRequiredView(source, R.id.tv_baby_err, "field 'tv' and method 'onTVClick'");
        target.tv = Utils.castView(view, R.id.tv_baby_err, "field 'tv'", TextView.class);
        tvView = view;
        // The debouncing listener ignores further clicks until the main thread has handled the
        // current one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTVClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_baby_err_close, "method 'onClose'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means the binding was already released, so a second call throws. Clearing
        // the listeners stops the views from calling back into the fragment.
        BabyErrFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tv = null;
        tvView.setOnClickListener(null);
        tvView = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
