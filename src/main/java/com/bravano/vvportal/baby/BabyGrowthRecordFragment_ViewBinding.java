/*
 * Connects BabyGrowthRecordFragment to its layout. The constructor looks up the title, refresh
 * layout and list into the fragment's fields. It also gives seven views debounced click listeners,
 * with each growth button and its text label calling the same handler. unbind undoes all of this
 * and must run only once; the fragment calls it from onDestroyView.
 */
package com.bravano.vvportal.baby;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class BabyGrowthRecordFragment_ViewBinding implements Unbinder {
    private BabyGrowthRecordFragment target;

    private View btnAddView;

    private View btnHeadView;

    private View btnHeightView;

    private View btnWeightView;

    private View tvHeightView;

    private View tvWeightView;

    private View tvHeadView;

    /**
     * Each required lookup throws if the id is missing from the inflated view; the quoted text
     * names the field or method in that error.
     */
    public BabyGrowthRecordFragment_ViewBinding(final BabyGrowthRecordFragment target, View source) {
        this.target = target;

        // Writes the fragment's fields directly, so they must not be private there.
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_gr, "field 'pft'", PopupFragmentTitle.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl_gr, "field 'srl'", SmartRefreshLayout.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_baby_gr, "field 'rv'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_gr_add, "method 'onAddClick'");
        // Kept in a field so unbind can detach this listener later.
        btnAddView = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap does not open the add
        // page twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_gr_head, "method 'onHeadClick'");
        btnHeadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHeadClick();
            }
        });
        // The head label repeats the head button's handler; the height and weight pairs below work
        // the same way.
        view = Utils.findRequiredView(source, R.id.tv_gr_head, "method 'onHeadClick'");
        tvHeadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHeadClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_gr_height, "method 'onHeightClick'");
        btnHeightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHeightClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_gr_height, "method 'onHeightClick'");
        tvHeightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHeightClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_gr_weight, "method 'onWeightClick'");
        btnWeightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWeightClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_gr_weight, "method 'onWeightClick'");
        tvWeightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWeightClick();
            }
        });
    }

    @Override
    public void unbind() {
        BabyGrowthRecordFragment target = this.target;
        // A second call throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the fragment's view references so it does not keep destroyed views alive after
        // onDestroyView.
        target.pft = null;
        target.srl = null;
        target.rv = null;

        // Listeners are removed before the references are dropped, so the views no longer point at
        // the fragment's handlers.
        btnAddView.setOnClickListener(null);
        btnAddView = null;
        btnHeadView.setOnClickListener(null);
        btnHeadView = null;
        tvHeadView.setOnClickListener(null);
        tvHeadView = null;
        btnHeightView.setOnClickListener(null);
        btnHeightView = null;
        tvHeightView.setOnClickListener(null);
        tvHeightView = null;
        btnWeightView.setOnClickListener(null);
        btnWeightView = null;
        tvWeightView.setOnClickListener(null);
        tvWeightView = null;
    }
}
