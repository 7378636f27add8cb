/*
 * Looks up a PersonalButton's icon, label and third view by id in the source view and assigns them
 * to its fields. Unbind sets them to null and can run only once.
 */
package com.bravano.vvportal.personal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class PersonalButton_ViewBinding implements Unbinder {

    private PersonalButton target;

    public PersonalButton_ViewBinding(PersonalButton target, View source) {
        this.target = target;
        // The typed lookup also checks the class, failing if the view found is not an ImageView.
        target.iv = Utils.findRequiredViewAsType(source, R.id.iv_personal_btn, "field 'iv'", ImageView.class);
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_personal_btn, "field 'tv'", TextView.class);
        target.bl = Utils.findRequiredView(source, R.id.bl_personal_btn, "field 'bl'");
    }

    @Override
    public void unbind() {
        PersonalButton target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeat call hits the guard above.
        this.target = null;
        target.iv = null;
        target.tv = null;
        target.bl = null;
    }
}
