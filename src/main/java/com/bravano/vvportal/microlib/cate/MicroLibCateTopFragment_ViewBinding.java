/*
 * Binds the list view, title view and return button of MicroLibCateTopFragment, and releases them
 * on unbind. The return button calls onReturnClick through a debouncing listener. Calling unbind
 * twice throws IllegalStateException.
 */
package com.bravano.vvportal.microlib.cate;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class MicroLibCateTopFragment_ViewBinding implements Unbinder {
    /**
     * Nulled on unbind, and a null value marks the bindings as already cleared.
     */
    private MicroLibCateTopFragment target;

    /**
     * Held so that its click listener can be detached in unbind.
     */
    private View returnButton;

    public MicroLibCateTopFragment_ViewBinding(final MicroLibCateTopFragment target, View source) {
        this.target = target;

        View view;
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_cate_top, "field 'rv'", RecyclerView.class);
        target.titleView = Utils.findRequiredView(source, R.id.group_micro_lib_cate_top_title, "field 'titleView'");
        view = Utils.findRequiredView(source, R.id.btn_return_micro_lib_cate_top, "method 'onReturnClick'");
        returnButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReturnClick();
            }
        });
    }

    @Override
    public void unbind() {
        MicroLibCateTopFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Clears the fragment's view references so that a retained fragment does not hold the
        // destroyed view hierarchy.
        target.rv = null;
        target.titleView = null;

        returnButton.setOnClickListener(null);
        returnButton = null;
    }
}
