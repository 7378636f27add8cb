/*
 * Connects a RechargeFragment to its inflated layout. The constructor looks up each view by id,
 * stores it in the fragment's fields, and routes taps on the two buy buttons and the two
 * pay-method buttons to the fragment's handlers. unbind reverses this once: it nulls the
 * fragment's fields and detaches the listeners, so the views no longer reach the fragment. The
 * constructor needs a layout that holds every listed id, and unbind may be called at most once.
 */
package com.bravano.vvportal.recharge;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PayMethodButton;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class RechargeFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means the bindings are already gone.
   */
  private RechargeFragment target;

  /**
   * The four clickable views are kept only so unbind can remove their listeners.
   */
  private View viewLoginBuy;
  private View viewGuestBuy;
  private View viewWx;
  private View viewAlipay;

  public RechargeFragment_ViewBinding(final RechargeFragment target, View source) {
    this.target = target;

    // Reused for each clickable view. Each one is found untyped first, so the same reference can
    // be cast into the field and then given a listener.
    View view;
    // findRequiredViewAsType throws if the id is absent or the view has the wrong type; the quoted
    // text names the field in that error.
    target.tvRecharge = Utils.findRequiredViewAsType(source, R.id.tv_recharge_wallet, "field 'tvRecharge'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tips, "field 'tvTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_recharge_login_buy, "field 'btnLoginBuy' and method 'onLoginBuyClick'");
    target.btnLoginBuy = Utils.castView(view, R.id.btn_recharge_login_buy, "field 'btnLoginBuy'", TextView.class);
    viewLoginBuy = view;
    // The debouncing listener filters rapid repeated taps before it calls onLoginBuyClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginBuyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_recharge_guest_buy, "field 'btnGuestBuy' and method 'onGuestBuy'");
    target.btnGuestBuy = Utils.castView(view, R.id.btn_recharge_guest_buy, "field 'btnGuestBuy'", TextView.class);
    viewGuestBuy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGuestBuy();
      }
    });
    target.pft = Utils.findRequiredViewAsType(source, R.id.pft_recharge_frag, "field 'pft'", PopupFragmentTitle.class);
    view = Utils.findRequiredView(source, R.id.btn_recharge_wx, "field 'btnWx' and method 'onWXClick'");
    target.btnWx = Utils.castView(view, R.id.btn_recharge_wx, "field 'btnWx'", PayMethodButton.class);
    viewWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWXClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_recharge_alipay, "field 'btnAlipay' and method 'onAlipayClick'");
    target.btnAlipay = Utils.castView(view, R.id.btn_recharge_alipay, "field 'btnAlipay'", PayMethodButton.class);
    viewAlipay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlipayClick();
      }
    });
    target.rv = Utils.findRequiredViewAsType(source, R.id.group_recharge_price, "field 'rv'", RecyclerView.class);
    target.srl = Utils.findRequiredViewAsType(source, R.id.srl_recharge, "field 'srl'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    RechargeFragment target = this.target;
    // A second unbind is rejected instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRecharge = null;
    target.tvTips = null;
    target.btnLoginBuy = null;
    target.btnGuestBuy = null;
    target.pft = null;
    target.btnWx = null;
    target.btnAlipay = null;
    target.rv = null;
    target.srl = null;

    // The listeners capture target, so leaving them set would keep the fragment reachable from its
    // views.
    viewLoginBuy.setOnClickListener(null);
    viewLoginBuy = null;
    viewGuestBuy.setOnClickListener(null);
    viewGuestBuy = null;
    viewWx.setOnClickListener(null);
    viewWx = null;
    viewAlipay.setOnClickListener(null);
    viewAlipay = null;
  }
}
