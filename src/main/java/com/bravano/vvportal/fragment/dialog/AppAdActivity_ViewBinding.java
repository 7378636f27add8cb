/*
 * ButterKnife binding for AppAdActivity that looks up the seven views the activity needs and
 * copies them into its fields. It also wires the skip button to onSkipClick. unbind reverses all
 * of this, and it may run only once.
 */
package com.bravano.vvportal.fragment.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class AppAdActivity_ViewBinding implements Unbinder {
    private AppAdActivity target;

    private View viewBtnSkip;

    public AppAdActivity_ViewBinding(AppAdActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the layout lacks the id. The view
        // is kept so that unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.btn_ad_skip, "field 'btnSkip' and method 'onSkipClick'");
        target.btnSkip = Utils.castView(view, R.id.btn_ad_skip, "field 'btnSkip'", TextView.class);
        viewBtnSkip = view;
        // The debouncing listener drops repeated clicks that arrive before the first one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSkipClick();
            }
        });
        target.groupLogoDef = Utils.findRequiredView(source, R.id.group_ad_logo_def, "field 'groupLogoDef'");
        target.groupLogo = Utils.findRequiredView(source, R.id.group_ad_logo, "field 'groupLogo'");
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_ad_logo, "field 'ivLogo'", ImageView.class);
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_ad_bg, "field 'ivBg'", ImageView.class);
        target.ivLogoDef = Utils.findRequiredViewAsType(source, R.id.iv_ad_logo_def, "field 'ivLogoDef'", ImageView.class);
        target.ivWel = Utils.findRequiredViewAsType(source, R.id.iv_wel, "field 'ivWel'", ImageView.class);
    }

    @Override
    public void unbind() {
        AppAdActivity target = this.target;
        // A second call fails fast. Nulling the fields and the listener drops references to the
        // activity and its views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSkip = null;
        target.groupLogoDef = null;
        target.groupLogo = null;
        target.ivLogo = null;
        target.ivBg = null;
        target.ivLogoDef = null;
        target.ivWel = null;

        viewBtnSkip.setOnClickListener(null);
        viewBtnSkip = null;
    }
}
