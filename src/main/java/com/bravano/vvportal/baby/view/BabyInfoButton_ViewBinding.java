/*
 * Fills BabyInfoButton's annotated fields: it finds the three child views by id with a type check
 * and resolves the two colors from the source view's context. unbind clears the view references
 * and can succeed only once. The color fields are ints and keep their values.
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

public class BabyInfoButton_ViewBinding implements Unbinder {
    private BabyInfoButton target;

    public BabyInfoButton_ViewBinding(BabyInfoButton target, View source) {
        this.target = target;

        // A missing id or a view of another type makes this call throw, and the quoted field name
        // goes into that error message.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_baby_info_btn_title, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_baby_info_btn_content, "field 'tvContent'", TextView.class);
        target.ivBabyInfo = Utils.findRequiredViewAsType(source, R.id.iv_baby_info_btn, "field 'ivBabyInfo'", ImageView.class);

        Context context = source.getContext();
        target.defColor = ContextCompat.getColor(context, R.color.c_666666);
        target.emptyColor = ContextCompat.getColor(context, R.color.c_999999);
    }

    @Override
    public void unbind() {
        BabyInfoButton target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a second unbind hits the check above and throws.
        this.target = null;

        target.tvTitle = null;
        target.tvContent = null;
        target.ivBabyInfo = null;
    }
}
