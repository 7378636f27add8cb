/*
 * Fills BabyStateView's annotated fields: it finds the state image, check image and label by id
 * with a type check, and resolves checkedColor and defColor from the source view's context. unbind
 * clears the three view references and can succeed only once.
 */
package com.bravano.vvportal.baby.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class BabyStateView_ViewBinding implements Unbinder {
    private BabyStateView target;

    public BabyStateView_ViewBinding(BabyStateView target, View source) {
        this.target = target;

        // layout_baby_state must contain these ids with matching view types, or binding throws,
        // naming the field in the message.
        target.ivState = Utils.findRequiredViewAsType(source, R.id.iv_baby_init_state, "field 'ivState'", ImageView.class);
        target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_baby_init_state_check, "field 'ivCheck'", ImageView.class);
        target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_baby_init_state, "field 'tvState'", TextView.class);

        Context context = source.getContext();
        target.checkedColor = ContextCompat.getColor(context, R.color.baby_color);
        target.defColor = ContextCompat.getColor(context, R.color.c_666666);
    }

    @Override
    public void unbind() {
        BabyStateView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call throw IllegalStateException instead of
        // silently repeating.
        this.target = null;

        target.ivState = null;
        target.ivCheck = null;
        target.tvState = null;
    }
}
