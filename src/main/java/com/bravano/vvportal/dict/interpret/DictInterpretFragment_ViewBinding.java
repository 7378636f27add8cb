/*
 * Binds DictInterpretFragment's views. The constructor looks up the title text view, the web
 * container and the return button in the inflated layout, assigns the two fields, and attaches
 * debouncing click listeners that call onTitleClick and onReturnClick. unbind nulls those fields,
 * removes the listeners, and throws if it is called a second time.
 */
package com.bravano.vvportal.dict.interpret;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class DictInterpretFragment_ViewBinding implements Unbinder {
    private DictInterpretFragment target;

    /**
     * Kept so that unbind can remove the listeners the constructor attached.
     */
    private View viewTitle;
    private View viewReturn;

    @UiThread
    public DictInterpretFragment_ViewBinding(DictInterpretFragment target, View source) {
        this.target = target;

        View view;
        // The description string is used in the error raised when this id is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.tv_dict_interpret_title, "field 'tvTitle' and method 'onTitleClick'");
        target.tvTitle = Utils.castView(view, R.id.tv_dict_interpret_title, "field 'tvTitle'", TextView.class);
        viewTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTitleClick();
            }
        });
        // This lookup uses findRequiredViewAsType while the button lookups use findRequiredView.
        target.containerWeb = Utils.findRequiredViewAsType(source, R.id.container_dict_interpret, "field 'containerWeb'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.btn_dict_interpret_return, "method 'onReturnClick'");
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
        DictInterpretFragment target = this.target;
        // target doubles as the bound flag. It is cleared before the fields, so a repeated unbind
        // fails here instead of touching views that are already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.containerWeb = null;

        viewTitle.setOnClickListener(null);
        viewTitle = null;
        viewReturn.setOnClickListener(null);
        viewReturn = null;
    }
}
