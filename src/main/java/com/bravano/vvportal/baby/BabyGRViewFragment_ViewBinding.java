/*
 * Binds the fragment's annotated fields and click handler. The constructor finds each required
 * view by id, cast to its field type, and fails with a message naming the field if the view is
 * absent. It sends button clicks to onBtnClick through a debouncing listener and resolves both
 * colors from the source view's context. unbind can run once: it nulls the view fields and removes
 * the listener.
 */
package com.bravano.vvportal.baby;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class BabyGRViewFragment_ViewBinding implements Unbinder {
    private BabyGRViewFragment target;

    private View clickView;

    @UiThread
    public BabyGRViewFragment_ViewBinding(final BabyGRViewFragment target, View source) {
        this.target = target;

        View view;
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_gr_view, "field 'pft'", PopupFragmentTitle.class);
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_gr_view_label, "field 'tv'", TextView.class);
        target.mLineChart = Utils.findRequiredViewAsType(source, R.id.chart_gr_view, "field 'mLineChart'", BabyChart.class);
        view = Utils.findRequiredView(source, R.id.btn_gr_view, "method 'onBtnClick'");
        clickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick();
            }
        });

        Context context = source.getContext();
        target.mainColor = ContextCompat.getColor(context, R.color.c_fd6a88);
        target.secondColor = ContextCompat.getColor(context, R.color.c_fef0f3);
    }

    @Override
    public void unbind() {
        BabyGRViewFragment target = this.target;
        // A second unbind throws, since target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // The color ints are left as they are; only view references and the listener are released.
        target.pft = null;
        target.tv = null;
        target.mLineChart = null;

        clickView.setOnClickListener(null);
        clickView = null;
    }
}
