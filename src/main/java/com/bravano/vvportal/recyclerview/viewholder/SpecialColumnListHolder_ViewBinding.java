/*
 * Connects SpecialColumnListHolder to its layout. The constructor looks up each required view by
 * id, stores it in the holder's package-private fields, hooks the more button to ontClickMore and
 * resolves updColor from the view's context. unbind reverses this once, nulling the view fields
 * and detaching the click listener kept in btnMoreView.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class SpecialColumnListHolder_ViewBinding implements Unbinder {

    private SpecialColumnListHolder target;

    /**
     * Kept only so unbind can detach the listener set on it.
     */
    private View btnMoreView;

    public SpecialColumnListHolder_ViewBinding(final SpecialColumnListHolder target, View source) {
        this.target = target;

        target.splitView = Utils.findRequiredView(source, R.id.inside_split_special_column, "field 'splitView'");
        // ButterKnife uses the description string in the error it raises when the id is missing
        // from the layout.
        View btnMoreView = Utils.findRequiredView(source, R.id.tv_special_list_more, "field 'btnMoreLesson' and method 'ontClickMore'");
        target.btnMoreLesson = btnMoreView;
        this.btnMoreView = btnMoreView;
        // DebouncingOnClickListener adds ButterKnife's own debounce in front of the ClickGuard
        // check inside ontClickMore.
        btnMoreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ontClickMore();
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_special_list_title, "field 'tvTitle'", TextView.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_special_list, "field 'rv'", RecyclerView.class);

        Context context = source.getContext();
        target.updColor = ContextCompat.getColor(context, R.color.c_8a8a8a);
    }

    @Override
    public void unbind() {
        SpecialColumnListHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.splitView = null;
        target.btnMoreLesson = null;
        target.tvTitle = null;
        target.rv = null;
        btnMoreView.setOnClickListener(null);
        btnMoreView = null;
    }
}
