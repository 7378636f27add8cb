/*
 * Binds VIPGoodsFragment's three view fields and wires the agreement, privacy and pay buttons to
 * their handlers. ButterKnife.bind in onCreateView builds it, and a missing or mistyped view
 * throws, naming the field or method from the description string. unbind, run from the fragment's
 * onDestroyView, clears the fields and listeners and throws if run twice.
 */
package com.bravano.vvportal.vip;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class VIPGoodsFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is what the repeated-call check tests.
     */
    private VIPGoodsFragment target;

    /**
     * These views are kept only so unbind can detach their listeners; the fragment has no fields
     * for these buttons.
     */
    private View agreementButton;
    private View privacyButton;
    private View payButton;

    public VIPGoodsFragment_ViewBinding(VIPGoodsFragment target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.container_vip_goods, "field 'container'", LinearLayout.class);
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_vip_goods, "field 'pft'", PopupFragmentTitle.class);
        target.viewContent = Utils.findRequiredView(source, R.id.container_vip_goods_content, "field 'viewContent'");
        View view = Utils.findRequiredView(source, R.id.btn_vip_goods_agreement, "method 'onAgreementClick'");
        agreementButton = view;
        // Debounced, so a quick second tap is ignored rather than opening the page again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAgreementClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_vip_goods_privacy, "method 'onPrivacyClick'");
        privacyButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrivacyClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_vip_goods, "method 'onPayClick'");
        payButton = view;
        // Pay clicks use the same debouncing, so a fast double tap reaches onPayClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPayClick();
            }
        });
    }

    @Override
    public void unbind() {
        VIPGoodsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.container = null;
        target.pft = null;
        target.viewContent = null;

        // Listeners are removed before the references are dropped, so the buttons no longer call
        // into the fragment.
        agreementButton.setOnClickListener(null);
        agreementButton = null;
        privacyButton.setOnClickListener(null);
        privacyButton = null;
        payButton.setOnClickListener(null);
        payButton = null;
    }
}
