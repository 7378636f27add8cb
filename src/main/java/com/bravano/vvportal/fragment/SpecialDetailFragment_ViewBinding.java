/*
 * Connects a SpecialDetailFragment to its inflated layout. The constructor looks up each view by
 * id and stores it in a field of the fragment. It also attaches debounced click listeners that
 * call the fragment's handler methods, and reads three pixel sizes from resources. The root view
 * passed as source must contain every id, because each lookup is required. unbind reverses this
 * work once, clearing the fragment's fields and removing the listeners through the views kept in
 * this object's own fields.
 */
package com.bravano.vvportal.fragment;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;

public class SpecialDetailFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind, which nulls it so that a second unbind is detected.
     */
    private SpecialDetailFragment target;

    /**
     * These nine fields keep the views that got click listeners, so unbind can still remove those
     * listeners after the fragment's own fields are cleared.
     */
    private View viewTopBookcase;
    private View viewBotBookcase;
    private View viewBotAction;
    private View viewBotTrial;
    private View viewVip;
    private View viewFilter;
    private View viewOrder;
    private View viewGroupFilter;
    private View viewGps;

    public SpecialDetailFragment_ViewBinding(final SpecialDetailFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an IllegalStateException whose message includes the quoted
        // description when the id is missing or the view is of another class, so a layout change
        // shows up here at bind time.
        target.ivBG = Utils.findRequiredViewAsType(source, R.id.iv_special_detail_bg, "field 'ivBG'", NetworkImageView.class);
        target.stb = Utils.findRequiredViewAsType(source, R.id.stb_special_detail, "field 'stb'", SuperTitleBar.class);
        target.nsll = Utils.findRequiredViewAsType(source, R.id.ns_layout_special_detail, "field 'nsll'", StickyHeaderLayout.class);
        // Bound as a plain View, so any view class is accepted for this id.
        target.titleBg = Utils.findRequiredView(source, R.id.view_special_detail_title_bg, "field 'titleBg'");
        target.tvTopBuyCount = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_count, "field 'tvTopBuyCount'", TextView.class);
        target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_sub_title, "field 'tvSubTitle'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_title, "field 'tvTitle'", TextView.class);
        // The description names both the field and the method because this one lookup feeds the
        // field and the click handler.
        View tvTopBookcaseView = Utils.findRequiredView(source, R.id.btn_special_detail_top_bookcase, "field 'tvTopBookcase' and method 'onBookcaseClick'");
        // castView does the same type check as findRequiredViewAsType, but on a view already
        // found, so the uncast reference can also be kept in viewTopBookcase.
        target.tvTopBookcase = Utils.castView(tvTopBookcaseView, R.id.btn_special_detail_top_bookcase, "field 'tvTopBookcase'", TextView.class);
        viewTopBookcase = tvTopBookcaseView;
        // DebouncingOnClickListener ignores a click that arrives before the previous click's
        // re-enable post has run on the main thread, across all debounced views, so rapid taps do
        // not run onBookcaseClick twice in a row.
        tvTopBookcaseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBookcaseClick();
            }
        });
        target.tvContentTitle = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_content_title, "field 'tvContentTitle'", TextView.class);
        target.tvContentBuyCount = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_content_count, "field 'tvContentBuyCount'", TextView.class);
        View btnFilterView = Utils.findRequiredView(source, R.id.btn_special_detail_filter, "field 'btnFilter' and method 'onBtnFilterClick'");
        // btnFilter is typed as View in the fragment, so no cast is needed and the same reference
        // goes to both fields.
        target.btnFilter = btnFilterView;
        viewFilter = btnFilterView;
        btnFilterView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnFilterClick();
            }
        });
        target.tvFilter = Utils.findRequiredViewAsType(source, R.id.tv_special_filter, "field 'tvFilter'", TextView.class);
        target.tvFilterCount = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_filter_count, "field 'tvFilterCount'", TextView.class);
        View btnOrderView = Utils.findRequiredView(source, R.id.btn_special_detail_order, "field 'btnOrder' and method 'onBtnOrderClick'");
        target.btnOrder = btnOrderView;
        viewOrder = btnOrderView;
        btnOrderView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnOrderClick();
            }
        });
        target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_special_order, "field 'tvOrder'", TextView.class);
        target.ivOrder = Utils.findRequiredViewAsType(source, R.id.iv_special_order, "field 'ivOrder'", ImageView.class);
        target.blBtn = Utils.findRequiredView(source, R.id.bl_special_detail_btn, "field 'blBtn'");
        // groupFilter takes clicks as a whole; it is bound as a plain View, not as a
        // ConstraintLayout Group like groupVip.
        View groupFilterView = Utils.findRequiredView(source, R.id.group_filter, "field 'groupFilter' and method 'onGroupFilterClick'");
        target.groupFilter = groupFilterView;
        viewGroupFilter = groupFilterView;
        groupFilterView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGroupFilterClick();
            }
        });
        target.groupContentTitle = Utils.findRequiredView(source, R.id.group_special_detail_content_title, "field 'groupContentTitle'");
        target.rvFilter = Utils.findRequiredViewAsType(source, R.id.rv_special_filter, "field 'rvFilter'", RecyclerView.class);
        target.containerWebView = Utils.findRequiredViewAsType(source, R.id.container_special_webview, "field 'containerWebView'", ViewGroup.class);
        target.rvDetail = Utils.findRequiredViewAsType(source, R.id.rv_special_detail, "field 'rvDetail'", RecyclerView.class);
        // onClickGPS takes no argument, like the other handlers, so the clicked view is not passed
        // on.
        View btnGPSView = Utils.findRequiredView(source, R.id.btn_special_detail_gps, "field 'btnGPS' and method 'onClickGPS'");
        target.btnGPS = btnGPSView;
        viewGps = btnGPSView;
        btnGPSView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickGPS();
            }
        });
        // The bottom bookcase button calls the same onBookcaseClick as the top one, so both entry
        // points share one handler.
        View tvBotBookcaseView = Utils.findRequiredView(source, R.id.btn_special_bot_bookcase, "field 'tvBotBookcase' and method 'onBookcaseClick'");
        target.tvBotBookcase = Utils.castView(tvBotBookcaseView, R.id.btn_special_bot_bookcase, "field 'tvBotBookcase'", TextView.class);
        viewBotBookcase = tvBotBookcaseView;
        tvBotBookcaseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBookcaseClick();
            }
        });
        View tvBotActionView = Utils.findRequiredView(source, R.id.btn_special_bot_action, "field 'tvBotAction' and method 'onActionClick'");
        target.tvBotAction = Utils.castView(tvBotActionView, R.id.btn_special_bot_action, "field 'tvBotAction'", TextView.class);
        viewBotAction = tvBotActionView;
        tvBotActionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onActionClick();
            }
        });
        View btnBotTrialView = Utils.findRequiredView(source, R.id.btn_special_bot_trial, "field 'btnBotTrial' and method 'onTrialClick'");
        target.btnBotTrial = btnBotTrialView;
        viewBotTrial = btnBotTrialView;
        btnBotTrialView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTrialClick();
            }
        });
        // Views from here to groupVip get no listener in this class; btnTitleBgReturn and
        // btnTitleBgShare included, nothing bound here reacts to their clicks.
        target.btnGroup = Utils.findRequiredView(source, R.id.group_special_detail_btn, "field 'btnGroup'");
        target.glLeft = Utils.findRequiredViewAsType(source, R.id.gl_special_detail_btn_left, "field 'glLeft'", Guideline.class);
        target.glRight = Utils.findRequiredViewAsType(source, R.id.gl_special_detail_btn_right, "field 'glRight'", Guideline.class);
        target.btnTitleBgReturn = Utils.findRequiredView(source, R.id.btn_special_detail_title_bg_return, "field 'btnTitleBgReturn'");
        target.btnTitleBgShare = Utils.findRequiredView(source, R.id.btn_special_detail_title_bg_share, "field 'btnTitleBgShare'");
        target.tvTitleBgTitle = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_title_bg_title, "field 'tvTitleBgTitle'", TextView.class);
        // Group is a ConstraintLayout helper that controls the visibility of the views it
        // references; it is not itself a container.
        target.groupVip = Utils.findRequiredViewAsType(source, R.id.group_special_detail_btn_vip, "field 'groupVip'", Group.class);
        View btnVipView = Utils.findRequiredView(source, R.id.btn_special_detail_vip, "field 'btnVip' and method 'onVipClick'");
        target.btnVip = btnVipView;
        viewVip = btnVipView;
        btnVipView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVipClick();
            }
        });

        // Resources come from the root view's context, so the values match that context's
        // configuration and density.
        Resources res = source.getContext().getResources();

        // getDimensionPixelSize converts the dimension to whole pixels by rounding: for example,
        // 10dp at density 2.75 is 27.5 and becomes 28, and a nonzero size never rounds down to 0.
        target.gpsWidth = res.getDimensionPixelSize(R.dimen.special_detail_gps_width);
        target.gpsHeight = res.getDimensionPixelSize(R.dimen.special_detail_gps_height);
        target.barHeight = res.getDimensionPixelSize(R.dimen.special_detail_content_bar_height);
    }

    @Override
    public void unbind() {
        SpecialDetailFragment target = this.target;
        // A second unbind throws here, so it cannot go on to call methods on views already set to
        // null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so the check above trips on any later call.
        this.target = null;

        // Nulling the fragment's fields drops its references to the old view tree, so the fragment
        // can outlive its views without holding them.
        target.ivBG = null;
        target.stb = null;
        target.nsll = null;
        target.titleBg = null;
        target.tvTopBuyCount = null;
        target.tvSubTitle = null;
        target.tvTitle = null;
        target.tvTopBookcase = null;
        target.tvContentTitle = null;
        target.tvContentBuyCount = null;
        target.btnFilter = null;
        target.tvFilter = null;
        target.tvFilterCount = null;
        target.btnOrder = null;
        target.tvOrder = null;
        target.ivOrder = null;
        target.blBtn = null;
        target.groupFilter = null;
        target.groupContentTitle = null;
        target.rvFilter = null;
        target.containerWebView = null;
        target.rvDetail = null;
        target.btnGPS = null;
        target.tvBotBookcase = null;
        target.tvBotAction = null;
        target.btnBotTrial = null;
        target.btnGroup = null;
        target.glLeft = null;
        target.glRight = null;
        target.btnTitleBgReturn = null;
        target.btnTitleBgShare = null;
        target.tvTitleBgTitle = null;
        target.groupVip = null;
        target.btnVip = null;

        // Listeners are removed through this object's copies because the fragment's fields were
        // nulled above; this also drops each listener's captured reference to the fragment.
        viewTopBookcase.setOnClickListener(null);
        viewTopBookcase = null;
        viewFilter.setOnClickListener(null);
        viewFilter = null;
        viewOrder.setOnClickListener(null);
        viewOrder = null;
        viewGroupFilter.setOnClickListener(null);
        viewGroupFilter = null;
        viewGps.setOnClickListener(null);
        viewGps = null;
        viewBotBookcase.setOnClickListener(null);
        viewBotBookcase = null;
        viewBotAction.setOnClickListener(null);
        viewBotAction = null;
        viewBotTrial.setOnClickListener(null);
        viewBotTrial = null;
        viewVip.setOnClickListener(null);
        viewVip = null;
    }
}
