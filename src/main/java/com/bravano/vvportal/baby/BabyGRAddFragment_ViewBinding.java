/*
 * Connects the fragment's bound fields and click handlers to views in the inflated layout, and
 * undoes that in unbind. The constructor looks up each view by id, assigns it to the target and
 * routes clicks on the commit button and date text to onCommitClick and onDatePickerClick. It
 * keeps those two clickable views so unbind can detach their listeners. unbind then clears every
 * field and may run only once.
 */
package com.bravano.vvportal.baby;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class BabyGRAddFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null target means the bindings are already released.
     */
    private BabyGRAddFragment target;

    private View commitView;
    private View dateView;

    public BabyGRAddFragment_ViewBinding(final BabyGRAddFragment target, View source) {
        this.target = target;

        View view;
        // Each description string names the field so a missing or wrongly typed view fails with a
        // readable message.
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_gr_add, "field 'pft'", PopupFragmentTitle.class);
        view = Utils.findRequiredView(source, R.id.btn_gr_add_commit, "field 'btnCommit' and method 'onCommitClick'");
        target.btnCommit = view;
        commitView = view;
        // A debouncing listener drops rapid repeated clicks, which helps keep one tap from
        // submitting twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommitClick();
            }
        });
        target.etHead = Utils.findRequiredViewAsType(source, R.id.et_gr_head, "field 'etHead'", EditText.class);
        target.etHeight = Utils.findRequiredViewAsType(source, R.id.et_gr_height, "field 'etHeight'", EditText.class);
        target.etWeight = Utils.findRequiredViewAsType(source, R.id.et_gr_weight, "field 'etWeight'", EditText.class);
        target.tvHeight = Utils.findRequiredViewAsType(source, R.id.tv_gr_height, "field 'tvHeight'", TextView.class);
        target.tvWeight = Utils.findRequiredViewAsType(source, R.id.tv_gr_weight, "field 'tvWeight'", TextView.class);
        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_gr_head, "field 'tvHead'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_gr_date, "field 'tvDate' and method 'onDatePickerClick'");
        // One lookup serves both the typed field and the click listener.
        target.tvDate = Utils.castView(view, R.id.tv_gr_date, "field 'tvDate'", TextView.class);
        dateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDatePickerClick();
            }
        });
    }

    @Override
    public void unbind() {
        BabyGRAddFragment target = this.target;
        // A second unbind call fails here instead of clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.btnCommit = null;
        target.etHead = null;
        target.etHeight = null;
        target.etWeight = null;
        target.tvHeight = null;
        target.tvWeight = null;
        target.tvHead = null;
        target.tvDate = null;

        // Listeners are detached so these views no longer reach the fragment through them.
        commitView.setOnClickListener(null);
        commitView = null;
        dateView.setOnClickListener(null);
        dateView = null;
    }
}
