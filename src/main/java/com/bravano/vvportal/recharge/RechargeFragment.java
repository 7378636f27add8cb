/*
 * Shows the coin recharge screen: a grid of amounts, a choice between Alipay and WeChat, the
 * user's balance and the buy buttons. loadCoins starts NetworkUtils.fetchRechargeCoins on a pool
 * thread, and the list reaches the fragment as a RechargeCoinInfo event in onGetRechargeCoin.
 * Buying calls ErrorReporter.requestOrder. The OrderInfoEvent that follows picks the payment
 * route, and PaySuccessEvent or PayFailEvent report the outcome. EventBus registration spans
 * onCreateView to onDestroyView, so these events only arrive while the views exist.
 */
package com.bravano.vvportal.recharge;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.customview.PayMethodButton;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.bookopen.LoginConfig;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.model.Order;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.pay.ErrorReporter;
import com.bravano.vvportal.pay.OrderInfoEvent;
import com.bravano.vvportal.pay.PayFailEvent;
import com.bravano.vvportal.pay.PaySuccessEvent;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeFragment extends BaseFragment {

    @BindView(R.id.pft)
    PopupFragmentTitle pft;

    @BindView(R.id.tv_tips)
    TextView tvTips;

    @BindView(R.id.srl)
    SmartRefreshLayout srl;

    @BindView(R.id.rv)
    RecyclerView rv;

    @BindView(R.id.btn_wx)
    PayMethodButton btnWx;

    @BindView(R.id.btn_alipay)
    PayMethodButton btnAlipay;

    @BindView(R.id.tv_recharge)
    TextView tvRecharge;

    @BindView(R.id.btn_login_buy)
    TextView btnLoginBuy;

    @BindView(R.id.btn_guest_buy)
    TextView btnGuestBuy;

    private BaseAppActivity activity;
    private Unbinder unbinder;
    private IWXAPI wxApi;

    /**
     * The fragment instance is retained, so this list survives a view rebuild and the grid can be
     * recreated without refetching.
     */
    private List<RechargeCoinItem> coinList;
    private RechargeCoinAdapter adapter;

    private int price;
    private RechargeCoinItem selectedItem;
    private boolean wxAvailable;
    /**
     * 0 means Alipay and 1 means WeChat, matching both the payment code sent to requestOrder and
     * order.payType in onOrderInfoSuccess.
     */
    private int payMethod;
    /**
     * 0 when user info is missing or its type is not 2; then the login button buys directly. 1
     * otherwise; then the login button opens login and the guest button buys.
     */
    private int loginMode;

    public static RechargeFragment newInstance() {
        Bundle args = new Bundle();

        RechargeFragment fragment = new RechargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the instance is retained, onCreate is not called again on rotation. restoreState
        // therefore only has an effect when the fragment is rebuilt from a saved Bundle.
        setRetainInstance(true);

        wxAvailable = LoginConfig.isWxEnabled();
        // wxApi is created only when LoginConfig enables WeChat, and payByWeChat treats a null
        // wxApi as a failure.
        if (wxAvailable) {
            wxApi = WXAPIFactory.createWXAPI(BaseApplication.instance, null);
            wxApi.registerApp("-1");
        }

        // The stored method is loaded here. updatePayMethodButtons may later replace it with 0 and
        // write that back.
        setPayMethod(AppSettings.getPayMethod());

        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            price = savedInstanceState.getInt("KEY_PRICE", 0);
            // setupCoinList matches this restored item against the fresh list with equals, so it
            // does not need to be the same object.
            selectedItem = (RechargeCoinItem) savedInstanceState.getSerializable("KEY_ITEM");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_PRICE", price);
        outState.putSerializable("KEY_ITEM", selectedItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);

        unbinder = ButterKnife.bind(this, view);

        setupViews();

        // Registered per view and unregistered in onDestroyView, so it must pair with that call.
        EventBus.getDefault().register(this);

        // A retained fragment that already has coins rebuilds the grid from them; otherwise a
        // fetch starts and the grid is built when the result arrives.
        if (coinList == null || coinList.isEmpty()) {
            loadCoins();
        } else {
            setupCoinList(coinList);
        }

        return view;
    }

    private void setupViews() {
        // setupViews also runs on every login notification, so each update method here must be
        // safe to call repeatedly.
        pft.setPTFReturnCallback(this::goBack);
        srl.setOnRefreshListener(layout -> loadCoins());
        updateTips();
        updatePayMethodButtons();
        updateRechargeText();
        updateLoginButtons();
    }

    /**
     * Example: if WeChat is available and the stored payMethod is 5, the default branch resets it
     * to 0, persists that, and selects Alipay. If WeChat is unavailable, Alipay is always forced.
     */
    private void updatePayMethodButtons() {
        if (!wxAvailable) {
            btnWx.setVisibility(View.GONE);
            setPayMethod(0);
            btnAlipay.setPaySelected(true);
            btnWx.setPaySelected(false);
        } else {
            btnWx.setVisibility(View.VISIBLE);
            switch (payMethod) {
                case 0:
                    btnAlipay.setPaySelected(true);
                    btnWx.setPaySelected(false);
                    break;
                case 1:
                    btnAlipay.setPaySelected(false);
                    btnWx.setPaySelected(true);
                    break;
                default:
                    setPayMethod(0);
                    btnAlipay.setPaySelected(true);
                    btnWx.setPaySelected(false);
                    break;
            }
        }
    }

    private void updateLoginButtons() {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo == null || userInfo.type != 2) {
            loginMode = 0;
            btnLoginBuy.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_corner_pay_member_buy));
            btnLoginBuy.setText(getString(R.string.sts_13038));
            btnGuestBuy.setVisibility(View.GONE);
        } else {
            loginMode = 1;
            btnLoginBuy.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_corner_pay_login));
            btnLoginBuy.setText(getString(R.string.sts_12006));
            btnGuestBuy.setVisibility(View.VISIBLE);
        }
    }

    private void updateRechargeText() {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        // The balance is formatted with two decimals, for example 12.5 becomes "12.50", and is
        // inserted into s0074 together with the app's coin name.
        String s = getString(R.string.s0074, new DecimalFormat("0.00").format(userInfo.balance),
                BaseApplication.instance.appInfo.coinName);
        tvRecharge.setText(s);
    }

    private void updateTips() {
        if (BaseApplication.instance.userInfo.needsTips()) {
            String tips = getString(R.string.s0073);
            SpannableString spannableString = new SpannableString(tips);
            // Only the first character, range 0 to 1, is superscripted. setSpan throws on an empty
            // string, so s0073 must have at least one character.
            spannableString.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTips.setText(spannableString);
        } else {
            tvTips.setText("");
        }
    }

    private void loadCoins() {

        // Without a network, the failure toast is shown at once on the calling thread and no fetch
        // starts.
        if (NetworkUtils.isNetworkAvailable()) {
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    // RechargeFragmentCallback receives this fragment, which in turn subscribes to
                    // RechargeCoinInfo.
                    NetworkUtils.fetchRechargeCoins(new RechargeFragmentCallback(this));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted to the UI thread, because showLoadFailed updates views.
                    activity.runOnUiThread(this::showLoadFailed);
                }
            });
        } else {
            showLoadFailed();
        }
    }

    private void goBack() {
        activity.clearFragmentStack();
    }

    private void setupCoinList(List<RechargeCoinItem> list) {
        // The grid uses 5 columns on large screens and 3 otherwise.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), DeviceUtil.isLargeScreen() ? 5 : 3);
        new GridLayoutManager(getActivity(), DeviceUtil.isLargeScreen() ? 5 : 3);

        rv.setLayoutManager(gridLayoutManager);
        rv.setHasFixedSize(true);

        adapter = new RechargeCoinAdapter(getActivity(), list);

        // When a saved selection exists, the equal item in the new list is marked. If none
        // matches, no cell is marked, but selectedItem keeps the saved value and submitRecharge
        // still uses it.
        if (selectedItem != null) {
            for (int i = 0; i < list.size(); i++) {
                RechargeCoinItem item = list.get(i);
                if (item.equals(selectedItem)) {
                    item.selected = true;
                    break;
                }
            }
        } else {
            // list.get(0) needs a non-empty list. Both callers check for that before calling, and
            // the first item becomes the default selection.
            RechargeCoinItem item = list.get(0);
            item.selected = true;
            selectedItem = item;
        }
        rv.setAdapter(adapter);
    }

    @OnClick(R.id.btn_wx)
    public void onWXClick() {
        // Tapping the method that is already chosen does nothing. Otherwise the choice is
        // persisted and both buttons are redrawn.
        if (payMethod != 1) {
            setPayMethod(1);
            updatePayMethodButtons();
        }
    }

    @OnClick(R.id.btn_alipay)
    public void onAlipayClick() {
        if (payMethod != 0) {
            setPayMethod(0);
            updatePayMethodButtons();
        }
    }

    private void submitRecharge() {
        if (!NetworkUtils.isNetworkAvailable() || selectedItem == null) {
            showLoadFailed();
        } else {
            // The guest button stays unclickable until showLoadFailed or onPaySuccess re-enables
            // it.
            disableGuestBuy();
            // Any payMethod other than 1 is sent as 0.
            int payment = payMethod == 1 ? 1 : 0;
            ErrorReporter.requestOrder(payment, selectedItem);
        }
    }

    @OnClick(R.id.btn_login_buy)
    public void onLoginBuyClick() {
        // ClickGuard drops rapid repeat taps, so one press cannot request two orders.
        if (!ClickGuard.isFastClick()) {
            if (loginMode == 0) {
                submitRecharge();
            } else {
                activity.showLoginNoFlags();
            }
        }
    }

    @OnClick(R.id.btn_guest_buy)
    public void onGuestBuy() {
        if (!ClickGuard.isFastClick()) {
            submitRecharge();
        }
    }

    private void disableGuestBuy() {
        btnGuestBuy.setClickable(false);
    }

    private void enableGuestBuy() {
        btnGuestBuy.setClickable(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRechargeCoin(RechargeCoinInfo info) {
        // A disabled flag, a null list or an empty list all count as a failure. In every case the
        // pull-to-refresh spinner is stopped.
        if (info.enabled && info.coins != null && !info.coins.isEmpty()) {
            this.coinList = info.coins;
            setupCoinList(coinList);
            updateRechargeText();
        } else {
            showLoadFailed();
        }
        srl.finishRefresh();
    }

    @Override
    public void onDestroyView() {
        // This pairs with the register call in onCreateView. Events posted while the view is gone,
        // including order and payment results, do not reach this fragment.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        setupViews();
    }

    /**
     * 订单信息获取成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderInfoSuccess(OrderInfoEvent event) {
        Order order = event.order;
        if (order != null) {
            // payType 0 goes to Alipay and 1 to WeChat, and any other value shows the failure
            // toast. A null order is ignored without feedback.
            if (order.payType == 0) {
                payByAlipay(order);
            } else if (order.payType == 1) {
                payByWeChat(order);
            }else {
                showLoadFailed();
            }
        }
    }

    private void payByWeChat(Order order) {
        if (wxApi != null) {
            // A missing WeChat app gets its own toast. Unlike showLoadFailed, this path does not
            // re-enable the guest button.
            if (wxApi.isWXAppInstalled()) {
                ErrorReporter.payByWx(order, wxApi);
            } else {
                activity.showPayToastRes(R.string.sts_13053, false);
            }
        } else {
            showLoadFailed();
        }
    }

    private void payByAlipay(Order order) {
        ErrorReporter.payByAlipay(activity, order);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeCoinClick(RechargeCoinSelection event) {
        if (event.coin != null) {
            selectedItem = event.coin;
            // Exactly the items equal to the tapped coin are marked, and the whole grid is then
            // redrawn.
            for (RechargeCoinItem item : coinList) {
                item.selected = item.equals(selectedItem);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared by every failure path: loading, ordering and payment. It re-enables the guest button
     * and stops the refresh spinner.
     */
    final void showLoadFailed() {
        activity.showPayToastRes(R.string.s0076, false);
        enableGuestBuy();
        srl.finishRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        activity.showPayToastRes(R.string.sts_13033, true);
        enableGuestBuy();
        // Reloading the coins also refreshes the balance text, through onGetRechargeCoin.
        loadCoins();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayFail(PayFailEvent event) {
        showLoadFailed();
    }

    /**
     * Every change is written to AppSettings, so the next onCreate starts from this choice.
     */
    private void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
        AppSettings.setPayMethod(payMethod);
    }
}
