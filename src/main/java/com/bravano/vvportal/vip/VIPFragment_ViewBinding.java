/*
 * Binds VIPFragment's view fields and click handlers; ButterKnife.bind in VIPFragment.onCreateView
 * builds it, and onDestroyView releases the returned Unbinder. The constructor looks up each id
 * under the root and throws if a required view is missing or has the wrong type, naming the field
 * or method from the description string. unbind clears the fields and listeners it set and may run
 * only once.
 */
package com.bravano.vvportal.vip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class VIPFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is what the repeated-call check tests.
     */
    private VIPFragment target;

    /**
     * These views are kept only so unbind can remove their listeners; btn_vip_renew has no field
     * on the fragment.
     */
    private View btnBotView;
    private View btnRecordView;
    private View btnRenewView;

    public VIPFragment_ViewBinding(VIPFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_vip_center, "field 'btnBot' and method 'onBotBtnClick'");
        target.btnBot = Utils.castView(view, R.id.btn_vip_center, "field 'btnBot'", TextView.class);
        btnBotView = view;
        // A debouncing listener ignores a quick second click instead of calling the handler again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBotBtnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_vip_record, "field 'btnRecord' and method 'onRecordClick'");
        // btnRecord is declared as a plain View, so no cast is needed.
        target.btnRecord = view;
        btnRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRecordClick();
            }
        });
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_vip_center, "field 'pft'", PopupFragmentTitle.class);
        target.containerWebView = Utils.findRequiredViewAsType(source,
                R.id.container_web_view_vip, "field 'containerWebView'", ViewGroup.class);
        target.containerVip = Utils.findRequiredView(source, R.id.container_vip_vip, "field 'containerVip'");
        target.containerGoods = Utils.findRequiredView(source, R.id.container_vip_goods_page, "field 'containerGoods'");
        target.ivUserLogo = Utils.findRequiredViewAsType(source, R.id.iv_vip_user_logo, "field 'ivUserLogo'", ImageView.class);
        target.tvUserLogo = Utils.findRequiredViewAsType(source, R.id.tv_vip_user_logo, "field 'tvUserLogo'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_vip_date, "field 'tvDate'", TextView.class);
        // This button has a click binding only, with no fragment field.
        view = Utils.findRequiredView(source, R.id.btn_vip_renew, "method 'onRenewClick'");
        btnRenewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRenewClick();
            }
        });
    }

    @Override
    public void unbind() {
        VIPFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so a repeated call fails the check above.
        this.target = null;

        target.btnBot = null;
        target.btnRecord = null;
        target.pft = null;
        target.containerWebView = null;
        target.containerVip = null;
        target.containerGoods = null;
        target.ivUserLogo = null;
        target.tvUserLogo = null;
        target.tvDate = null;

        btnBotView.setOnClickListener(null);
        btnBotView = null;
        btnRecordView.setOnClickListener(null);
        btnRecordView = null;
        btnRenewView.setOnClickListener(null);
        btnRenewView = null;
    }
}
