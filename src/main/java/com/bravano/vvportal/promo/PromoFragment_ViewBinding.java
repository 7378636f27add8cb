package com.bravano.vvportal.promo;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.c.b_2;
import butterknife.c.c_2;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyHeadContainer;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Wires the fragment's views and its two click handlers to the inflated layout.
 */
public class PromoFragment_ViewBinding implements Unbinder {

    private PromoFragment target;

    private View helpView;
    private View checkoutView;

    public PromoFragment_ViewBinding(final PromoFragment target, View source) {
        this.target = target;

        target.pft = c_2.b(source, R.id.pft_promo, "field 'pft'", PopupFragmentTitle.class);
        target.rv = c_2.b(source, R.id.rv_promo, "field 'rv'", RecyclerView.class);
        target.srl = c_2.b(source, R.id.srl_promo, "field 'srl'", SmartRefreshLayout.class);

        target.ivLogo = c_2.b(source, R.id.iv_promo_logo, "field 'ivLogo'", CircleImageView.class);
        // Bound as a plain View because the code only uses it for clicks, visibility and
        // clickability.
        View view = c_2.a(source, R.id.tv_promo_checkout, "field 'btnCheckout' and method 'onCheckoutClick'");
        target.btnCheckout = view;
        // Kept so unbind can remove the listener that refers back to the fragment.
        checkoutView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View p0) {
                target.onCheckoutClick();
            }
        });
        target.tvLogo = c_2.b(source, R.id.tv_promo_logo, "field 'tvLogo'", TextView.class);

        target.tvBalance = c_2.b(source, R.id.tv_promo_balance, "field 'tvBalance'", TextView.class);
        target.tvIncomeMonth = c_2.b(source, R.id.tv_promo_income_month, "field 'tvIncomeMonth'", TextView.class);
        target.tvIncomeAll = c_2.b(source, R.id.tv_promo_income_all, "field 'tvIncomeAll'", TextView.class);

        target.stickyHeadContainer = c_2.b(source, R.id.shc_promo, "field 'stickyHeadContainer'", StickyHeadContainer.class);
        target.stickyHeaderLayout = c_2.b(source, R.id.sticky_header_promo, "field 'stickyHeaderLayout'", StickyHeaderLayout.class);
        target.tvStickyHeaderData = c_2.b(source, R.id.tv_promo_sticky_header_data, "field 'tvStickyHeaderData'", TextView.class);

        View view1 = c_2.a(source, R.id.iv_promo_help, "method 'onHelpClick'");
        helpView = view1;
        view1.setOnClickListener(new b_2() {
            @Override
            public void a(View arg0) {
                target.onHelpClick();
            }
        });
    }

    @Override
    public void unbind() {
        PromoFragment target = this.target;
        // Unbinding twice is an error, not a no-op.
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

        // Listeners are removed so the detached views no longer hold a reference to the fragment.
        checkoutView.setOnClickListener(null);
        checkoutView = null;

        helpView.setOnClickListener(null);
        helpView = null;
    }
}
