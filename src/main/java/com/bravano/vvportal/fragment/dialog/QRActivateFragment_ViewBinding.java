/*
 * ButterKnife binding for QRActivateFragment that copies its views into the fragment's fields and
 * wires the click targets. The success and failure buttons call qrSuccessClick and qrFailClick.
 * The phone and email texts each share their handler with an icon, so both the text and the icon
 * dial or open mail. unbind may run only once: it clears every field and all six listeners.
 */
package com.bravano.vvportal.fragment.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class QRActivateFragment_ViewBinding implements Unbinder {
    private QRActivateFragment target;

    private View viewIvEmail;
    private View viewTvEmail;
    private View viewIvTel;
    private View viewTvTel;
    private View viewBtnF;
    private View viewBtnS;

    public QRActivateFragment_ViewBinding(QRActivateFragment target, View source) {
        this.target = target;

        // Each lookup fails with its description string if the layout lacks the id; views used
        // only for visibility are bound as plain Views.
        target.ivWip = Utils.findRequiredViewAsType(source, R.id.iv_qr_activate_wip, "field 'ivWip'", ImageView.class);
        target.tvWip = Utils.findRequiredView(source, R.id.tv_qr_activate_wip, "field 'tvWip'");
        target.ivS = Utils.findRequiredView(source, R.id.iv_qr_activate_s, "field 'ivS'");
        target.tvS = Utils.findRequiredView(source, R.id.tv_qr_activate_s, "field 'tvS'");

        // The button is kept both as a fragment field and locally, so unbind can detach its
        // listener after the field is cleared.
        View view = Utils.findRequiredView(source, R.id.btn_qr_activate_s, "field 'btnS' and method 'qrSuccessClick'");
        target.btnS = view;
        viewBtnS = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.qrSuccessClick();
            }
        });
        target.ivF = Utils.findRequiredView(source, R.id.iv_qr_activate_f, "field 'ivF'");
        target.tvF = Utils.findRequiredView(source, R.id.tv_qr_activate_f, "field 'tvF'");

        view = Utils.findRequiredView(source, R.id.btn_qr_activate_f, "field 'btnF' and method 'qrFailClick'");
        target.btnF = view;
        viewBtnF = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.qrFailClick();
            }
        });
        target.groupTel = Utils.findRequiredView(source, R.id.group_qr_tel, "field 'groupTel'");

        // The text views get a field and a click handler; castView checks that they are TextViews.
        view = Utils.findRequiredView(source, R.id.tv_qr_tel, "field 'tvTel' and method 'onTelClick'");
        target.tvTel = Utils.castView(view, R.id.tv_qr_tel, "field 'tvTel'", TextView.class);
        viewTvTel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTelClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_qr_email, "field 'tvMail' and method 'onEmailClick'");
        target.tvMail = Utils.castView(view, R.id.tv_qr_email, "field 'tvMail'", TextView.class);
        viewTvEmail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmailClick();
            }
        });
        target.tvTips = Utils.findRequiredView(source, R.id.tv_qr_activate_tips, "field 'tvTips'");

        // The icons are bound only for clicks and have no field in the fragment, so only this
        // class holds them.
        view = Utils.findRequiredView(source, R.id.iv_qr_email, "method 'onEmailClick'");
        viewIvEmail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmailClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_qr_tel, "method 'onTelClick'");
        viewIvTel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTelClick();
            }
        });
    }

    @Override
    public void unbind() {
        QRActivateFragment target = this.target;
        // Calling unbind a second time fails fast instead of touching views that are already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivWip = null;
        target.tvWip = null;
        target.ivS = null;
        target.tvS = null;
        target.btnS = null;
        target.ivF = null;
        target.tvF = null;
        target.btnF = null;
        target.groupTel = null;
        target.tvTel = null;
        target.tvMail = null;
        target.tvTips = null;

        // Detaching every stored listener drops the references back to the fragment held by the
        // views.
        viewBtnS.setOnClickListener(null);
        viewBtnS = null;
        viewBtnF.setOnClickListener(null);
        viewBtnF = null;
        viewTvTel.setOnClickListener(null);
        viewTvTel = null;
        viewTvEmail.setOnClickListener(null);
        viewTvEmail = null;
        viewIvEmail.setOnClickListener(null);
        viewIvEmail = null;
        viewIvTel.setOnClickListener(null);
        viewIvTel = null;
    }
}
