/*
 * Wires a RegisterTwoFragment's view fields to views in its inflated layout. It attaches a
 * debounced click listener that calls onBtnActionClick and reads the alert dismiss time from an
 * integer resource. Every lookup is required, so Butter Knife's Utils throws if an id is absent or
 * has the wrong type, and the layout must already contain them all. unbind reverses the binding
 * exactly once: it nulls each view field, detaches the listener, and throws if called again.
 */
package com.bravano.vvportal.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class RegisterTwoFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, and that null is how a second unbind is detected.
     */
    private RegisterTwoFragment target;

    /**
     * Kept only so that unbind can remove the click listener from this view.
     */
    private View registerTwoButton;

    public RegisterTwoFragment_ViewBinding(final RegisterTwoFragment target, View source) {
        this.target = target;

        View view;
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_register_two, "field 'pft'", PopupFragmentTitle.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_register_password, "field 'etPwd'", EditText.class);
        target.etPwdRepeat = Utils.findRequiredViewAsType(source, R.id.et_register_password_repeat, "field 'etPwdRepeat'", EditText.class);
        target.tvAlert = Utils.findRequiredViewAsType(source, R.id.tv_register_two_code_alert, "field 'tvAlert'", TextView.class);
        target.cgAlert = Utils.findRequiredViewAsType(source, R.id.cg_register_two_code_alert, "field 'cgAlert'", Group.class);
        // The description names both the field and the click method, so a missing-view error says
        // what depends on the view.
        view = Utils.findRequiredView(source, R.id.btn_register_register_two, "field 'btnRegisterTwo' and method 'onBtnActionClick'");
        target.btnRegisterTwo = Utils.castView(view, R.id.btn_register_register_two, "field 'btnRegisterTwo'", TextView.class);
        registerTwoButton = view;
        // DebouncingOnClickListener drops repeated clicks that arrive before the first one is
        // processed, so a double tap triggers onBtnActionClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnActionClick();
            }
        });
        target.groupContent = Utils.findRequiredView(source, R.id.group_register_two_content, "field 'groupContent'");
        target.containerLogin = Utils.findRequiredViewAsType(source, R.id.container_login_register_two, "field 'containerLogin'", ConstraintLayout.class);
        target.progressView = Utils.findRequiredView(source, R.id.group_pro, "field 'progressView'");
        // The layout root supplies the Context used for the resource lookup below.
        view = source;
        Context context = view.getContext();
        // This int is read once at bind time, and unbind leaves it in place.
        target.alertDismissTime = context.getResources().getInteger(R.integer.alert_dismiss_time);
    }

    @Override
    public void unbind() {
        RegisterTwoFragment target = this.target;
        // A second call finds target already null and fails here instead of nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.etPwd = null;
        target.etPwdRepeat = null;
        target.tvAlert = null;
        target.cgAlert = null;
        target.btnRegisterTwo = null;
        target.groupContent = null;
        target.containerLogin = null;
        target.progressView = null;

        // The anonymous listener captures the fragment, so removing it stops the button from
        // keeping the fragment reachable.
        registerTwoButton.setOnClickListener(null);
        registerTwoButton = null;

    }
}
