/*
 * Binds PromoFragment's annotated view fields from an inflated layout and wires the checkout and
 * help views to its click handlers; unbind undoes all of it. The constructor fails with an
 * exception from Utils if any required view is missing or of the wrong type, and unbind may run
 * only once.
 */
package com.bravano.vvportal.promo;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyHeadContainer;

import de.hdodenhof.circleimageview.CircleImageView;

public class PromoFragment_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind, which nulls it and uses that to refuse a second
     * call.
     */
    private PromoFragment target;

    /**
     * Kept only so unbind can remove the click listeners installed on these views.
     */
    private View helpView;
    private View checkoutView;

    public PromoFragment_ViewBinding(final PromoFragment target, View source) {
        this.target = target;

        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_promo, "field 'pft'", PopupFragmentTitle.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_promo, "field 'rv'", RecyclerView.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl_promo, "field 'srl'", SmartRefreshLayout.class);

        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_promo_logo, "field 'ivLogo'", CircleImageView.class);
        // The checkout view is both a field and a click target. Its debouncing listener calls
        // onCheckoutClick and drops rapid repeat clicks.
        View view = Utils.findRequiredView(source, R.id.tv_promo_checkout, "field 'btnCheckout' and method 'onCheckoutClick'");
        target.btnCheckout = view;
        checkoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCheckoutClick();
            }
        });
        target.tvLogo = Utils.findRequiredViewAsType(source, R.id.tv_promo_logo, "field 'tvLogo'", TextView.class);

        target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_promo_balance, "field 'tvBalance'", TextView.class);
        target.tvIncomeMonth = Utils.findRequiredViewAsType(source, R.id.tv_promo_income_month, "field 'tvIncomeMonth'", TextView.class);
        target.tvIncomeAll = Utils.findRequiredViewAsType(source, R.id.tv_promo_income_all, "field 'tvIncomeAll'", TextView.class);

        target.stickyHeadContainer = Utils.findRequiredViewAsType(source, R.id.shc_promo, "field 'stickyHeadContainer'", StickyHeadContainer.class);
        target.stickyHeaderLayout = Utils.findRequiredViewAsType(source, R.id.sticky_header_promo, "field 'stickyHeaderLayout'", StickyHeaderLayout.class);
        target.tvStickyHeaderData = Utils.findRequiredViewAsType(source, R.id.tv_promo_sticky_header_data, "field 'tvStickyHeaderData'", TextView.class);

        // The help view has no field, only the onHelpClick handler.
        View view1 = Utils.findRequiredView(source, R.id.iv_promo_help, "method 'onHelpClick'");
        helpView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View arg0) {
                target.onHelpClick();
            }
        });
    }

    /**
     * After this, every fragment view field is null. This is why fragment callbacks that can run
     * later, such as the offline notice, check views like srl before using them.
     */
    @Override
    public void unbind() {
        PromoFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.pft = null;
        target.rv = null;
        target.srl = null;

        target.ivLogo = null;
        target.btnCheckout = null;
        target.tvLogo = null;

        target.tvBalance = null;
        target.tvIncomeMonth = null;
        target.tvIncomeAll = null;

        target.stickyHeadContainer = null;
        target.stickyHeaderLayout = null;
        target.tvStickyHeaderData = null;

        checkoutView.setOnClickListener(null);
        checkoutView = null;

        helpView.setOnClickListener(null);
        helpView = null;
    }
}
