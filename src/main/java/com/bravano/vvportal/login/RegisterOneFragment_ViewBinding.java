/*
 * Wires a RegisterOneFragment to its inflated layout. The constructor looks up each required view
 * by id and stores it in the fragment's fields. It attaches debounced click listeners that forward
 * to the fragment's handler methods, and copies three colours, an integer and a string from
 * resources into fields. unbind reverses the view part: it nulls the fragment's view fields and
 * detaches the six listeners. It may be called only once. The six View fields keep their own
 * references to the clickable views, so unbind can still clear the listeners after the fragment's
 * fields are nulled.
 */
package com.bravano.vvportal.login;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class RegisterOneFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value is how a second unbind call is detected.
     */
    private RegisterOneFragment target;

    /**
     * Held apart from the fragment's typed fields so unbind can remove each listener; only the six
     * views that get click handlers are kept here.
     */
    private View getCodeView;
    private View registerView;
    private View checkAgreementView;
    private View skipBindPhoneView;
    private View agreementView;
    private View privacyView;

    public RegisterOneFragment_ViewBinding(final RegisterOneFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, and the quoted text names the field in the message.
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_register_one, "field 'pft'", PopupFragmentTitle.class);
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_register_account, "field 'etAccount'", EditText.class);
        target.etCode = Utils.findRequiredViewAsType(source, R.id.et_register_code, "field 'etCode'", EditText.class);
        target.cgAccountAlert = Utils.findRequiredViewAsType(source, R.id.cg_register_one_account_alert, "field 'cgAccountAlert'", Group.class);
        target.cgCodeAlert = Utils.findRequiredViewAsType(source, R.id.cg_register_one_code_alert, "field 'cgCodeAlert'", Group.class);
        target.tvAccountAlert = Utils.findRequiredViewAsType(source, R.id.tv_register_one_account_alert, "field 'tvAccountAlert'", TextView.class);
        target.tvCodeAlert = Utils.findRequiredViewAsType(source, R.id.tv_register_one_code_alert, "field 'tvCodeAlert'", TextView.class);
        // A view that also gets a click handler is looked up untyped first, so one lookup serves
        // both the cast field and the listener; the description names both uses so a missing view
        // points at each of them.
        view = Utils.findRequiredView(source, R.id.tv_register_get_code, "field 'btnGetCode' and method 'onGetCodeClick'");
        target.btnGetCode = Utils.castView(view, R.id.tv_register_get_code, "field 'btnGetCode'", TextView.class);
        getCodeView = view;
        // The debouncing listener collapses rapid repeated taps instead of passing each one to
        // onGetCodeClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGetCodeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_register_register, "field 'btnRegisterOne' and method 'onRegisterClick'");
        target.btnRegisterOne = Utils.castView(view, R.id.btn_register_register, "field 'btnRegisterOne'", TextView.class);
        registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRegisterClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_register_user_agreement, "field 'tvAgreement' and method 'onAgreementClick'");
        target.tvAgreement = Utils.castView(view, R.id.tv_register_user_agreement, "field 'tvAgreement'", TextView.class);
        agreementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAgreementClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_register_user_privacy, "field 'tvPrivacy' and method 'onPrivacyClick'");
        target.tvPrivacy = Utils.castView(view, R.id.tv_register_user_privacy, "field 'tvPrivacy'", TextView.class);
        privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPrivacyClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_register_agreement, "field 'ivAgreement' and method 'onCheckAgreementClick'");
        target.ivAgreement = Utils.castView(view, R.id.iv_register_agreement, "field 'ivAgreement'", ImageView.class);
        checkAgreementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCheckAgreementClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_register_skip_bind_phone, "field 'btnSkipBindPhone' and method 'onSkipBindPhone'");
        target.btnSkipBindPhone = Utils.castView(view, R.id.btn_register_skip_bind_phone, "field 'btnSkipBindPhone'", TextView.class);
        skipBindPhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSkipBindPhone();
            }
        });
        target.containerLogin = Utils.findRequiredViewAsType(source, R.id.container_login_register_one, "field 'containerLogin'", ConstraintLayout.class);
        // groupContent is kept as a plain View, so no cast or type check happens here, unlike
        // groupAgreement on the next line.
        target.groupContent = Utils.findRequiredView(source, R.id.group_register_one_content, "field 'groupContent'");
        target.groupAgreement = Utils.findRequiredViewAsType(source, R.id.group_register_agreement, "field 'groupAgreement'", Group.class);
        // Resource values are resolved once, at bind time, from the source view's context, so they
        // reflect that context's configuration as it was when binding ran.
        Context context = source.getContext();
        Resources res = context.getResources();
        // Colours are stored as resolved int values through ContextCompat, which also works on API
        // levels older than Context.getColor.
        target.disableColor = ContextCompat.getColor(context, R.color.c_bcbcbc);
        target.babyColor = ContextCompat.getColor(context, R.color.baby_color);
        target.defColor = ContextCompat.getColor(context, R.color.green_2);
        target.alertDismissTime = res.getInteger(R.integer.alert_dismiss_time);
        target.getCodeStr = res.getString(R.string.sts_12017);
    }

    @Override
    public void unbind() {
        RegisterOneFragment target = this.target;
        // A second unbind throws here instead of dereferencing listener views that were already
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the remaining steps, so the binding counts as released even if a later
        // step throws.
        this.target = null;

        // Only view references are nulled; the colour, integer and string values copied into the
        // fragment stay set.
        target.pft = null;
        target.etAccount = null;
        target.etCode = null;
        target.cgAccountAlert = null;
        target.cgCodeAlert = null;
        target.tvAccountAlert = null;
        target.tvCodeAlert = null;
        target.btnGetCode = null;
        target.btnRegisterOne = null;
        target.tvAgreement = null;
        target.tvPrivacy = null;
        target.ivAgreement = null;
        target.btnSkipBindPhone = null;
        target.containerLogin = null;
        target.groupContent = null;
        target.groupAgreement = null;

        // Detaching the listeners means the views no longer hold the anonymous listeners that
        // capture target, so the views do not keep the fragment reachable.
        getCodeView.setOnClickListener(null);
        getCodeView = null;
        registerView.setOnClickListener(null);
        registerView = null;
        agreementView.setOnClickListener(null);
        agreementView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;
        checkAgreementView.setOnClickListener(null);
        checkAgreementView = null;
        skipBindPhoneView.setOnClickListener(null);
        skipBindPhoneView = null;
    }
}
