/*
 * Extends the base binding to also look up the red dot. Unbinding clears the subclass field first
 * and then hands off to the parent, which clears the shared ones.
 */
package com.bravano.vvportal.personal;

import android.view.View;

import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class PersonalButtonMessage_ViewBinding extends PersonalButton_ViewBinding {

    private PersonalButtonMessage target;

    public PersonalButtonMessage_ViewBinding(PersonalButtonMessage target, View source) {
        super(target, source);
        this.target = target;
        // Fails with an error naming the field if the layout has no view with this id.
        target.redDot = Utils.findRequiredView(source, R.id.iv_personal_btn_red_dot, "field 'redDot'");
    }

    @Override
    public void unbind() {
        PersonalButtonMessage target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.redDot = null;
        super.unbind();
    }
}
