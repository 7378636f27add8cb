/*
 * Binds the four view fields and the return button of MicroLibCateItemFragment from the inflated
 * layout, and clears them again on unbind. The constructor looks up each required view by id and
 * type, and wires the return button to onReturnClick through a debouncing click listener. unbind
 * may run only once; a second call throws IllegalStateException.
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

public class MicroLibCateItemFragment_ViewBinding implements Unbinder {
    /**
     * Nulled on unbind, and a null value is how a repeated unbind is detected.
     */
    private MicroLibCateItemFragment target;

    /**
     * Kept so that its click listener can be removed on unbind.
     */
    private View returnButton;

    public MicroLibCateItemFragment_ViewBinding(final MicroLibCateItemFragment target, View source) {
        this.target = target;

        View view;
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_micro_lib_cate_item, "field 'rv'", RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_micro_lib_cate_item, "field 'tvTitle'", TextView.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl_micro_lib_item, "field 'srl'", SmartRefreshLayout.class);
        target.groupTitle = Utils.findRequiredView(source, R.id.group_micro_lib_cate_item_title, "field 'groupTitle'");
        view = Utils.findRequiredView(source, R.id.btn_return_micro_lib_cate_item, "method 'onReturnClick'");
        returnButton = view;
        // DebouncingOnClickListener filters rapid repeat clicks before it calls the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReturnClick();
            }
        });
    }

    @Override
    public void unbind() {
        MicroLibCateItemFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling these fields is what the fragment's srl null check relies on once its view is
        // destroyed.
        this.target = null;
        target.rv = null;
        target.tvTitle = null;
        target.srl = null;
        target.groupTitle = null;

        returnButton.setOnClickListener(null);
        returnButton = null;
    }
}
