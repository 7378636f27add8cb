/*
 * Binds RegisterResultFragment's five annotated fields to views in its inflated layout and
 * forwards clicks on the result button to onBtnClick through a debouncing listener. unbind nulls
 * those fields, removes that listener, and throws if it is called a second time.
 */
package com.bravano.vvportal.login;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class RegisterResultFragment_ViewBinding implements Unbinder {
    private RegisterResultFragment target;

    /**
     * Kept so unbind can remove the click listener after the fragment's btnResult field has been
     * nulled.
     */
    private View resultView;

    public RegisterResultFragment_ViewBinding(final RegisterResultFragment target, View source) {
        this.target = target;

        View view;
        // A missing id throws at bind time, with the quoted field and method names in the message.
        view = Utils.findRequiredView(source, R.id.btn_register_result, "field 'btnResult' and method 'onBtnClick'");
        target.btnResult = Utils.castView(view, R.id.btn_register_result, "field 'btnResult'", TextView.class);
        resultView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick();
            }
        });
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_register_result, "field 'tvResult'", TextView.class);
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_register_result, "field 'pft'", PopupFragmentTitle.class);
        target.containerLogin = Utils.findRequiredViewAsType(source, R.id.container_login_register_result, "field 'containerLogin'", ConstraintLayout.class);
        // groupContent is bound untyped, so no cast check is made.
        target.groupContent = Utils.findRequiredView(source, R.id.group_register_result_content, "field 'groupContent'");
    }

    @Override
    public void unbind() {
        RegisterResultFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnResult = null;
        target.tvResult = null;
        target.pft = null;
        target.containerLogin = null;
        target.groupContent = null;

        resultView.setOnClickListener(null);
        resultView = null;
    }
}
