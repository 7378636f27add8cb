/*
 * Wires the four row views into the holder's fields and attaches click listeners to the action
 * text and the row root, then clears all of them again in unbind. Both listeners are ButterKnife
 * debouncing listeners, so a click reaches the holder's own ClickGuard checks only after passing
 * the debounce. Each view is looked up as required, so a layout missing one of these ids fails
 * here, while the holder is being built.
 */
package com.bravano.vvportal.epubx.toolbar;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;

public class FontPageHolder_ViewBinding implements Unbinder {

    private FontPageHolder target;

    private View actionView;
    private View rootView;

    public FontPageHolder_ViewBinding(final FontPageHolder target, View source) {
        this.target = target;

        View view;
        target.ivFontPage = Utils.findRequiredViewAsType(source, R.id.iv_font_page, "field 'ivFontPage'", NetworkImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_font_page_selected, "field 'ivSelected'");
        target.ivSelected = view;
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_font_page_progress, "field 'tvProgress'", TextView.class);
        // A single lookup serves both the tvAction field and the onBtnActionClick listener;
        // castView checks that the view is a TextView.
        view = Utils.findRequiredView(source, R.id.tv_font_page_action, "field 'tvAction' and method 'onBtnActionClick'");
        target.tvAction = Utils.castView(view, R.id.tv_font_page_action, "field 'tvAction'", TextView.class);
        actionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnActionClick();
            }
        });
        // The root view gets only a click listener, with no field.
        view = Utils.findRequiredView(source, R.id.root_holder_font_page, "method 'onFontClick'");
        rootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFontClick();
            }
        });
    }

    @Override
    public void unbind() {
        FontPageHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling target before clearing the fields makes a second unbind throw instead of
        // clearing twice.
        this.target = null;

        target.ivFontPage = null;
        target.ivSelected = null;
        target.tvProgress = null;
        target.tvAction = null;

        // The listeners are removed so the views no longer reference this holder.
        actionView.setOnClickListener(null);
        actionView = null;
        rootView.setOnClickListener(null);
        rootView = null;
    }
}
