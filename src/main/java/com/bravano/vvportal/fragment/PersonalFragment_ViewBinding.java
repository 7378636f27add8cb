/*
 * The constructor looks each view up in source by id and stores it in a field of the fragment. A
 * missing view, or one of the wrong class, throws with a message naming the target field or
 * method. Views that get a debounced click handler, which calls a fragment method, are also kept
 * here, so unbind can detach those listeners after nulling the fragment's fields. The constructor
 * also reads two pixel widths and one colour from the source's resources into the fragment.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binds the header views, click handlers, dimensions and colour of a PersonalFragment from its
 * inflated layout. One instance serves one target, and unbind may run only once.
 */
public class PersonalFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; the check in unbind relies on this to reject a second call.
     */
    private PersonalFragment target;

    /**
     * The clicked views are kept only so that unbind can remove their listeners.
     */
    private View menuButtonView;
    private View vipGroupView;
    private View vipLabelView;
    private View userLogoView;
    private View settingView;
    private View scanView;
    private View microLibReturnView;

    public PersonalFragment_ViewBinding(final PersonalFragment target, View source) {
        this.target = target;

        View view;
        // The description string is used in the error thrown when the id is not found.
        view = Utils.findRequiredView(source, R.id.personal_page_vip, "field 'btnMenu2' and method 'onMenuClick'");
        target.btnMenu2 = view;
        menuButtonView = view;
        // DebouncingOnClickListener ignores a click that comes right after another one on any such
        // listener, so a quick double tap calls the method only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMenuClick();
            }
        });
        // No click handler here, so this view is not kept for unbind.
        target.groupHeaderHeader = Utils.findRequiredView(source, R.id.header_head2, "field 'groupHeaderHeader'");
        view = Utils.findRequiredView(source, R.id.header_head_vip, "field 'groupUserLogoVip' and method 'onVipCenterClick'");
        // castView checks that the found view is a Group and otherwise throws, naming the field.
        target.groupUserLogoVip = Utils.castView(view, R.id.header_head_vip, "field 'groupUserLogoVip'", Group.class);
        vipGroupView = view;
        // Both the VIP group and the VIP label further down call onVipCenterClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVipCenterClick();
            }
        });
        // findRequiredViewAsType finds and casts in one step for views that have no handler.
        target.groupBtn = Utils.findRequiredViewAsType(source, R.id.header_btn_group, "field 'groupBtn'", LinearLayout.class);
        target.ivHeaderBg2 = Utils.findRequiredViewAsType(source, R.id.header_bg_2, "field 'ivHeaderBg2'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.header_user_logo_2, "field 'ivUserLogo2' and method 'onUserHeadClick'");
        target.ivUserLogo2 = Utils.castView(view, R.id.header_user_logo_2, "field 'ivUserLogo2'", ImageView.class);
        userLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUserHeadClick();
            }
        });
        target.tvUserLogo2 = Utils.findRequiredViewAsType(source, R.id.header_user_name2, "field 'tvUserLogo2'", TextView.class);
        target.tvUserLogoVip = Utils.findRequiredViewAsType(source, R.id.header_user_name_vip, "field 'tvUserLogoVip'", TextView.class);
        target.groupVipBtn = Utils.findRequiredViewAsType(source, R.id.header_group_vip, "field 'groupVipBtn'", Group.class);
        target.groupMicroLib = Utils.findRequiredViewAsType(source, R.id.microlib_group, "field 'groupMicroLib'", Group.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.header_srl, "field 'srl'", SmartRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.header_vip_label, "field 'tvVipLabel' and method 'onVipCenterClick'");
        target.tvVipLabel = Utils.castView(view, R.id.header_vip_label, "field 'tvVipLabel'", TextView.class);
        vipLabelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVipCenterClick();
            }
        });
        // Looked up only for its click; no fragment field holds this view.
        view = Utils.findRequiredView(source, R.id.header_btn_message_group_setting, "method 'onSettingClick'");
        settingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.header_btn_scan_microlib, "method 'onMicroLibScanClick'");
        scanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMicroLibScanClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_microlib_return, "method 'onMicroLibReturnClick'");
        microLibReturnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMicroLibReturnClick();
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // getDimensionPixelSize converts the dimension resources to whole pixels.
        target.tvUserLogoMaxWidth = res.getDimensionPixelSize(R.dimen.user_logo_max_width);
        target.tvUserLogoMaxWidthVip = res.getDimensionPixelSize(R.dimen.user_logo_max_width_with_vip);
        // ContextCompat reads the colour on every API level, using the context's theme.
        target.yueColor = ContextCompat.getColor(context, R.color.golden_yellow);
    }

    @Override
    public void unbind() {
        PersonalFragment target = this.target;
        // A second unbind throws instead of clearing everything again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest, so the check above fails on any later call.
        this.target = null;

        // Nulls the fragment's view fields so they no longer hold the old view tree.
        target.btnMenu2 = null;
        target.groupHeaderHeader = null;
        target.groupUserLogoVip = null;
        target.groupBtn = null;
        target.ivHeaderBg2 = null;
        target.ivUserLogo2 = null;
        target.tvUserLogo2 = null;
        target.tvUserLogoVip = null;
        target.groupVipBtn = null;
        target.groupMicroLib = null;
        target.srl = null;
        target.tvVipLabel = null;

        // Removing the listeners stops the views from calling back into the fragment.
        menuButtonView.setOnClickListener(null);
        menuButtonView = null;
        vipGroupView.setOnClickListener(null);
        vipGroupView = null;
        vipLabelView.setOnClickListener(null);
        vipLabelView = null;
        userLogoView.setOnClickListener(null);
        userLogoView = null;
        settingView.setOnClickListener(null);
        settingView = null;
        scanView.setOnClickListener(null);
        scanView = null;
        microLibReturnView.setOnClickListener(null);
        microLibReturnView = null;
    }
}
