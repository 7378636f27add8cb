/*
 * Connects the fragment's RecyclerView field and return-button click to the inflated view, and
 * undoes both in unbind, which can succeed only once per binding.
 */
package com.bravano.vvportal.epubx.toolbar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class FontPageFragment_ViewBinding implements Unbinder {

    private FontPageFragment target;

    private View returnButtonView;

    public FontPageFragment_ViewBinding(final FontPageFragment target, View source) {
        this.target = target;

        View view;
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_font_page, "field 'rv'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_return_font_page, "method 'onReturnClick'");
        returnButtonView = view;
        // The click passes through ButterKnife's debouncing listener before reaching
        // onReturnClick, which then applies its own ClickGuard check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReturnClick();
            }
        });
    }

    @Override
    public void unbind() {
        FontPageFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first makes any second unbind call throw.
        this.target = null;

        target.rv = null;

        returnButtonView.setOnClickListener(null);
        returnButtonView = null;
    }
}
