/*
 * Binds MicroLibCateFragment's views. Six fields are looked up in the inflated layout, and the
 * top-category and return buttons are wired to onCateClick and onReturnClick through debouncing
 * listeners. The return button is listened to but not stored in a field. unbind nulls the fields,
 * detaches both listeners and throws if it is called twice.
 */
package com.bravano.vvportal.microlib.cate;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;

public class MicroLibCateFragment_ViewBinding implements Unbinder {
    private MicroLibCateFragment target;

    /**
     * Kept only so that unbind can remove their listeners.
     */
    private View viewTopCate;
    private View viewReturn;

    public MicroLibCateFragment_ViewBinding(MicroLibCateFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field when the id is missing or the
        // view has a different type.
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl_micro_lib_cate, "field 'srl'", SmartRefreshLayout .class);
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_micro_lib_cate, "field 'tv'", TextView.class);
        target.rvLevel2 = Utils.findRequiredViewAsType(source, R.id.rv_micro_lib_level2, "field 'rvLevel2'", RecyclerView.class);
        target.rvLevel3 = Utils.findRequiredViewAsType(source, R.id.rv_micro_lib_level3, "field 'rvLevel3'", RecyclerView.class);
        target.titleView = Utils.findRequiredView(source, R.id.group_micro_lib_cate_title, "field 'titleView'");
        View view;
        view = Utils.findRequiredView(source, R.id.btn_cate_micro_lib_cate, "field 'btnTopCate' and method 'onCateClick'");
        target.btnTopCate = view;
        viewTopCate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_return_micro_lib_cate, "method 'onReturnClick'");
        viewReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReturnClick();
            }
        });
    }

    @Override
    public void unbind() {
        MicroLibCateFragment target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.srl = null;
        target.tv = null;
        target.rvLevel2 = null;
        target.rvLevel3 = null;
        target.titleView = null;
        target.btnTopCate = null;

        // Dropping the listeners removes the views' references to the fragment, which is retained
        // beyond the life of its views.
        viewTopCate.setOnClickListener(null);
        viewTopCate = null;
        viewReturn.setOnClickListener(null);
        viewReturn = null;
    }
}
